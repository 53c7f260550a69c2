/*
 * Settings page for JavaScript code style: it passes both settings objects and a bundle tab title
 * to the base class, builds a JavaScriptCodeStyleMainPanel from the current and the given
 * settings, and names a fixed help topic.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class JSCodeStyleConfigurable extends CodeStyleAbstractConfigurable {

  public JSCodeStyleConfigurable(CodeStyleSettings settings, CodeStyleSettings cloneSettings) {
    super(settings, cloneSettings, JavaScriptBundle.message("js.code.style.tab.name"));
  }

  @Override
  protected @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings) {
    return new JavaScriptCodeStyleMainPanel(getCurrentSettings(), settings);
  }

  @Override
  public String getHelpTopic() {
    return "reference.settingsdialog.codestyle.javascript";
  }
}
