// Stand-in for the host platform: the Swing panel the UI DSL builds.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.GridBagLayout;

public class DialogPanel extends JPanel {
  public DialogPanel() {
    super(new GridBagLayout());
  }

  public @NotNull DialogPanel withBorder(@NotNull Border border) {
    setBorder(border);
    return this;
  }
}
