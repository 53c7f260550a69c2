// Stand-in for the host platform: a virtual file that lives in memory only, with a given name and text.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final @Nullable FileType myFileType;
  private final CharSequence myContent;

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
    this(name, null, content);
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence content) {
    myName = name;
    myFileType = fileType;
    myContent = content;
  }

  public @NotNull CharSequence getContent() {
    return myContent;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getPath() {
    return "/" + myName;
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    return myContent.toString().getBytes(getCharset());
  }

  @Override
  public long getModificationStamp() {
    // The stamp is always 0 in this stub, while the platform's light file takes its stamp from a
    // time counter and renews it whenever the content changes.
    return 0;
  }

  @Override
  public @NotNull FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }
}
