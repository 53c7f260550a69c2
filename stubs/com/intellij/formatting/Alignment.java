// Stand-in for the host platform: blocks that share an alignment start at the same column when they begin a line.
// A child alignment falls back to its parent's column until one of its own blocks has been placed.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Alignment {
  private final boolean myAllowBackwardShift;
  private final @Nullable Alignment myParent;

  private Alignment(boolean allowBackwardShift, @Nullable Alignment parent) {
    myAllowBackwardShift = allowBackwardShift;
    myParent = parent;
  }

  public static @NotNull Alignment createAlignment() {
    return new Alignment(false, null);
  }

  /** With backward shift, blocks placed earlier move right to meet a later block that sits further right. */
  public static @NotNull Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift, null);
  }

  public static @NotNull Alignment createChildAlignment(@NotNull Alignment parent) {
    return new Alignment(false, parent);
  }

  public boolean isAllowBackwardShift() {
    return myAllowBackwardShift;
  }

  public @Nullable Alignment getParentAlignment() {
    return myParent;
  }
}
