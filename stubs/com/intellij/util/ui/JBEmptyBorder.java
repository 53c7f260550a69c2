// Stand-in for the host platform: an empty border of the given insets.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  public JBEmptyBorder(int top, int left, int bottom, int right) {
    // Insets stay unscaled here; the platform scales them.
    super(top, left, bottom, right);
  }

  public JBEmptyBorder(int offset) {
    this(offset, offset, offset, offset);
  }
}
