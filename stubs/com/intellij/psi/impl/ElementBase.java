// Stand-in for the host platform: icon helpers of PSI elements.
package com.intellij.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class ElementBase {
  private static final int ICON_FLAG_VISIBILITY = 0x0001;

  private ElementBase() {
  }

  /** The base icon, followed by the visibility icon when the flags ask for visibility. */
  public static @NotNull Icon iconWithVisibilityIfNeeded(int flags, @NotNull Icon baseIcon, @Nullable Icon visibility) {
    if ((flags & ICON_FLAG_VISIBILITY) == 0 || visibility == null) return baseIcon;
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        baseIcon.paintIcon(c, g, x, y);
        visibility.paintIcon(c, g, x + baseIcon.getIconWidth(), y);
      }

      @Override
      public int getIconWidth() {
        return baseIcon.getIconWidth() + visibility.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return Math.max(baseIcon.getIconHeight(), visibility.getIconHeight());
      }
    };
  }
}
