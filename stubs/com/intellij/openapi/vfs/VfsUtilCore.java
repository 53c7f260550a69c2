// Stand-in for the host platform: path relations between virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VfsUtilCore {
  private VfsUtilCore() {
  }

  /** True when ancestor is a folder above file (or file itself, unless strict). */
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile current = strict ? file.getParent() : file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return true;
    }
    return false;
  }

  /** The path of file below ancestor, parts joined by the separator; null when ancestor is not above it. */
  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder path = new StringBuilder();
    for (VirtualFile current = file; !current.equals(ancestor); current = current.getParent()) {
      if (path.length() > 0) path.insert(0, separator);
      path.insert(0, current.getName());
    }
    return path.toString();
  }
}
