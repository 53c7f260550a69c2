// Stand-in for the host platform: a wrap shared by blocks, telling the formatter where it may break a line.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Wrap {
  private final WrapType myType;
  private final boolean myWrapFirstElement;
  private final @Nullable Wrap myParent;

  private Wrap(@NotNull WrapType type, boolean wrapFirstElement, @Nullable Wrap parent) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
    myParent = parent;
  }

  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement, null);
  }

  /** The int codes of the code style settings, see {@link WrapType#byLegacyRepresentation}. */
  public static @NotNull Wrap createWrap(int type, boolean wrapFirstElement) {
    return createWrap(WrapType.byLegacyRepresentation(type), wrapFirstElement);
  }

  /** A wrap that also breaks its parent's blocks once it breaks one of its own. */
  public static @NotNull Wrap createChildWrap(@Nullable Wrap parent, @NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement, parent);
  }

  public @NotNull WrapType getType() {
    return myType;
  }

  public boolean isWrapFirstElement() {
    return myWrapFirstElement;
  }

  public @Nullable Wrap getParent() {
    return myParent;
  }
}
