/*
 * Provides the TypeScript code style page. The configurable creates one main panel, and that
 * panel's initTabs adds the common JavaScript tabs followed by punctuation, generated code,
 * imports and arrangement tabs, each tied to the TypeScript dialect or file type.
 */
package com.intellij.lang.typescript.formatter;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.codeStyle.arrangement.ArrangementSettingsPanel;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.formatter.ES6CodeStyleImportsPanel;
import com.intellij.lang.javascript.formatter.JSDerivedLanguageCodeStyleMainPanel;
import com.intellij.lang.javascript.formatter.JSGeneratedCodeStylePanel;
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

/**
 * The TypeScript code style page: the tabs JavaScript has, with TypeScript's options in its generated code tab.
 */
public class TypeScriptCodeStyleConfigurable extends CodeStyleAbstractConfigurable {
  public TypeScriptCodeStyleConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings cloneSettings) {
    super(settings, cloneSettings, JavaScriptSupportLoader.TYPESCRIPT.getDisplayName());
  }

  @Override
  protected @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings) {
    // The panel gets the configurable's current settings first and the settings passed to
    // createPanel second.
    return new MainPanel(getCurrentSettings(), settings);
  }

  private static final class MainPanel extends JSDerivedLanguageCodeStyleMainPanel {
    MainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
      super(JavaScriptSupportLoader.TYPESCRIPT, currentSettings, settings);
    }

    @Override
    protected void initTabs(CodeStyleSettings settings) {
      JSLanguageDialect dialect = JavaScriptSupportLoader.TYPESCRIPT;
      // Both locals are captured by the anonymous panels below, so they must stay effectively
      // final.
      FileType fileType = TypeScriptFileType.INSTANCE;
      // The common JavaScript tabs are added first, with the TypeScript dialect filling both
      // dialect arguments.
      initCommonJSTabs(settings, dialect, dialect);
      // The anonymous subclass ties this tab to the TypeScript file type, and the generated code
      // tab below does the same.
      addTab(new JSCodeStylePunctuationPanel(dialect, settings, true) {
        @Override
        protected @NotNull FileType getFileType() {
          return fileType;
        }
      });
      addTab(new JSGeneratedCodeStylePanel(dialect, settings, true, true, true) {
        @Override
        protected @NotNull FileType getFileType() {
          return fileType;
        }
      });
      // The imports tab wraps an ES6 imports panel bound to TypeScriptCodeStyleSettings, built for
      // the TypeScript file type.
      addTab(ES6CodeStyleImportsPanel.getImportsCodeStylePanel(settings, fileType, new ES6CodeStyleImportsPanel(TypeScriptCodeStyleSettings.class)));
      // The arrangement tab is added last and is also tied to the TypeScript dialect.
      addTab(new ArrangementSettingsPanel(settings, dialect));
    }
  }
}
