/*
 * Extends the smart indent options editor with two JavaScript checkboxes: indent chained method
 * calls, and use group indents for all chained calls. The second is enabled only while the first
 * is selected. reset loads both from the dialect's JSCodeStyleSettings, apply writes them back,
 * and isModified compares them. The checkbox fields are created in addComponents, so that method
 * must run before reset, apply or isModified.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIndentOptionsEditor extends SmartIndentOptionsEditor {
  private JCheckBox myIndentOptionsCheckBox;
  private JCheckBox myUseChainedCallsGroupIndent;
  /**
   * Selects which JSCodeStyleSettings subclass is read and written; it may be null and is passed
   * straight to getSettingsClass.
   */
  private final Language myDialect;

  public JSIndentOptionsEditor(@Nullable Language dialect) {
    myDialect = dialect;
  }

  @Override
  protected void addComponents() {
    super.addComponents();

    myIndentOptionsCheckBox = new JCheckBox(JavaScriptBundle.message("settings.code.style.indent.chained.methods"));
    myIndentOptionsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Keeps the dependent checkbox's enabled state in step with user clicks; programmatic
        // setSelected does not fire this listener.
        myUseChainedCallsGroupIndent.setEnabled(myIndentOptionsCheckBox.isSelected());
      }
    });
    add(myIndentOptionsCheckBox);

    myUseChainedCallsGroupIndent = new JCheckBox(JavaScriptBundle.message("settings.code.style.indent.all.chained.calls.in.a.group"));
    add(myUseChainedCallsGroupIndent);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    final JSCodeStyleSettings jsSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(myDialect));
    // Modified when the base indent options differ or either checkbox differs from the stored
    // flag.
    return super.isModified(settings, options) ||  myIndentOptionsCheckBox.isSelected() != jsSettings.INDENT_CHAINED_CALLS ||
           myUseChainedCallsGroupIndent.isSelected() != jsSettings.USE_CHAINED_CALLS_GROUP_INDENTS;

  }

  @Override
  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.apply(settings, options);
    final JSCodeStyleSettings jsSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(myDialect));
    jsSettings.INDENT_CHAINED_CALLS = myIndentOptionsCheckBox.isSelected();
    // The group-indent value is saved even when its checkbox is disabled.
    jsSettings.USE_CHAINED_CALLS_GROUP_INDENTS = myUseChainedCallsGroupIndent.isSelected();
  }

  @Override
  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    super.reset(settings, options);
    final JSCodeStyleSettings jsSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(myDialect));
    myIndentOptionsCheckBox.setSelected(jsSettings.INDENT_CHAINED_CALLS);
    myUseChainedCallsGroupIndent.setSelected(jsSettings.USE_CHAINED_CALLS_GROUP_INDENTS);
    // Needed because setting the first checkbox in code does not trigger the action listener that
    // would update this enabled state.
    myUseChainedCallsGroupIndent.setEnabled(jsSettings.INDENT_CHAINED_CALLS);
  }
}
