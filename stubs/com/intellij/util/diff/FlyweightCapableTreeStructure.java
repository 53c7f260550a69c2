// Stand-in for the host platform: a tree whose nodes are light objects read through the structure.
package com.intellij.util.diff;

import com.intellij.openapi.util.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FlyweightCapableTreeStructure<T> {
  @NotNull T getRoot();

  @Nullable T getParent(@NotNull T node);

  /** Puts the children of the node into {@code into} and gives their count. */
  int getChildren(@NotNull T parent, @NotNull Ref<T[]> into);

  @NotNull CharSequence toString(@NotNull T node);

  int getStartOffset(@NotNull T node);

  int getEndOffset(@NotNull T node);
}
