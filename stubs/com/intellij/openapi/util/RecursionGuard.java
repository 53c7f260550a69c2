// Stand-in for the host platform: stops a computation from re-entering itself for the same key.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RecursionGuard<Key> {
  /**
   * Runs the computation unless it is already running for this key on this thread; then gives null and marks
   * the frames started since then as not cacheable.
   */
  public abstract <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<? extends T> computation);

  /** Marks every result computed while the given key is on the stack as not cacheable. */
  public abstract void prohibitResultCaching(@NotNull Object since);

  public interface StackStamp {
    /** True if nothing computed since the stamp was taken depends on an unfinished outer computation. */
    boolean mayCacheNow();
  }
}
