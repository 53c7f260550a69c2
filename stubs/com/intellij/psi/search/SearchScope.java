// Stand-in for the host platform: where to search: a set of files, or a set of elements within files.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public abstract boolean contains(@NotNull VirtualFile file);

  public abstract @NotNull SearchScope intersectWith(@NotNull SearchScope scope);
}
