// Stand-in for the host platform: border factories for Swing panels.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

public final class JBUI {
  private JBUI() {
  }

  public static final class Borders {
    private Borders() {
    }

    public static @NotNull JBEmptyBorder empty(int offsets) {
      return new JBEmptyBorder(offsets);
    }
  }
}
