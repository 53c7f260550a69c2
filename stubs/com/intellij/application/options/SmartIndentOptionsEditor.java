// Stand-in for the host platform: the indent options controls with the continuation indent added.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
  private JSpinner myContinuationIndent;

  @Override
  protected void addComponents() {
    super.addComponents();
    myContinuationIndent = new JSpinner(new SpinnerNumberModel(8, 0, 32, 1));
    add(labeled("Continuation indent:", myContinuationIndent));
  }

  @Override
  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return super.isModified(settings, options) || (Integer)myContinuationIndent.getValue() != options.CONTINUATION_INDENT_SIZE;
  }

  @Override
  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.apply(settings, options);
    options.CONTINUATION_INDENT_SIZE = (Integer)myContinuationIndent.getValue();
  }

  @Override
  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    super.reset(settings, options);
    myContinuationIndent.setValue(options.CONTINUATION_INDENT_SIZE);
  }
}
