// Stand-in for the host platform: a file or folder as the code sees it, with its name, place, contents and file type.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public @NotNull CharSequence getNameSequence() {
    return getName();
  }

  /** The path with '/' as separator. */
  public abstract @NotNull String getPath();

  /** The text after the last dot of the name, or null when the name has no dot. */
  public @Nullable String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public abstract @Nullable VirtualFile getParent();

  public abstract VirtualFile @NotNull [] getChildren();

  public @Nullable VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  /** Follows a '/'-separated path from this folder; "." stays and ".." goes to the parent. */
  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract long getLength();

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract long getModificationStamp();

  /**
   * This stub always gives UTF-8; the platform keeps a charset per file and falls back to the
   * configured default.
   */
  public @NotNull Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public @NotNull FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  /** The file system the file lives in; the host keeps its files on the local disk. */
  public @NotNull VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  public boolean isCaseSensitive() {
    return getFileSystem().isCaseSensitive();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public @Nullable String getCanonicalPath() {
    return getPath();
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPath();
  }
}
