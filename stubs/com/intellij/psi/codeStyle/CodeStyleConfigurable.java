// Stand-in for the host platform: a code style settings page: its component, and applying or resetting its edits.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CodeStyleConfigurable {
  @NotNull String getDisplayName();

  @NotNull JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();
}
