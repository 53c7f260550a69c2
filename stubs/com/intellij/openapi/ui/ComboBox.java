// Stand-in for the host platform: a Swing combo box.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox(E @NotNull [] items) {
    super(items);
  }

  public ComboBox(@NotNull ComboBoxModel<E> model) {
    super(model);
  }
}
