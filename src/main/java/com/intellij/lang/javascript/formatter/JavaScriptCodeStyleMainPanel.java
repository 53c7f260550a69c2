/*
 * Builds the JavaScript code-style settings panel. It adds the common JS tabs, using ES6 as the
 * spaces preview language, then the punctuation, generated-code, imports and arrangement tabs in
 * that order. The anonymous subclasses fix their file type to the JavaScript file type.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.codeStyle.arrangement.ArrangementSettingsPanel;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class JavaScriptCodeStyleMainPanel extends JSDerivedLanguageCodeStyleMainPanel {

  protected JavaScriptCodeStyleMainPanel(final CodeStyleSettings currentSettings, final CodeStyleSettings settings) {
    super(JavascriptLanguage.INSTANCE, currentSettings, settings);
  }

  @Override
  protected void initTabs(final CodeStyleSettings settings) {
    final JavascriptLanguage dialect = JavascriptLanguage.INSTANCE;
    final JavaScriptFileType fileType = JavaScriptFileType.INSTANCE;
    // Settings come from plain JavaScript, while the spaces preview is highlighted with the ES6
    // language's associated file type.
    initCommonJSTabs(settings, dialect, JavaScriptSupportLoader.ECMA_SCRIPT_6);

    addTab(new JSCodeStylePunctuationPanel(dialect, settings, true) {
      @NotNull
      @Override
      protected FileType getFileType() {
        return fileType;
      }
    });

    addTab(new JSGeneratedCodeStylePanel(dialect, settings, false) {
      @NotNull
      @Override
      protected FileType getFileType() {
        return fileType;
      }
    });

    // The imports panel is keyed to the base JSCodeStyleSettings class rather than a dialect
    // subclass.
    final ES6CodeStyleImportsPanel importsPanel = new ES6CodeStyleImportsPanel(JSCodeStyleSettings.class);

    addTab(ES6CodeStyleImportsPanel.getImportsCodeStylePanel(settings, fileType, importsPanel));
    // Arrangement rules are tied to the JavaScript language itself.
    addTab(new ArrangementSettingsPanel(settings, dialect));
  }
}
