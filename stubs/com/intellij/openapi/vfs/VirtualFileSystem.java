// Stand-in for the host platform: a file system whose files are virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFileSystem {
  public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);

  public abstract boolean isCaseSensitive();
}
