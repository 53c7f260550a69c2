// Stand-in for the host platform: when a wrap puts its blocks on a new line.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public enum WrapType {
  /** Every block of the wrap starts a line. */
  ALWAYS,
  /** A block starts a line when it would pass the right margin. */
  NORMAL,
  /** Never wraps. */
  NONE,
  /** All blocks of the wrap start a line once they don't fit on one. */
  CHOP_DOWN_IF_LONG;

  /**
   * The int codes of the code style settings: 0 do not wrap, 1 wrap as needed, 2 wrap always, and the
   * "on every item" bit (4) alone or with 1 for chop down if long.
   */
  public static @NotNull WrapType byLegacyRepresentation(int wrap) {
    if (wrap == 2) return ALWAYS;
    if ((wrap & 4) != 0) return CHOP_DOWN_IF_LONG;
    if (wrap == 1) return NORMAL;
    return NONE;
  }
}
