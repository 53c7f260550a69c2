// Stand-in for the host platform: a value set for files and folders, where a file without its own value takes its folder's.
package com.intellij.lang;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface PerFileMappings<T> {
  /** The value of the file, or of its nearest folder that has one; null when none has. */
  @Nullable T getMapping(@Nullable VirtualFile file);

  void setMapping(@Nullable VirtualFile file, @Nullable T value);
}
