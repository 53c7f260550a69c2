/*
 * Builds the tabbed code-style settings panel shared by JavaScript and its derived languages.
 * Subclasses call initCommonJSTabs from their tab setup to add the indent tab and, when the
 * settings language has a code-style provider, the spaces, wrapping and blank-lines tabs. The
 * applyLanguageSettings override extends the base language-settings copy so that JS-specific
 * custom settings move from the source language's settings object into this panel's default
 * language's settings object.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ReflectionUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDerivedLanguageCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {
  protected JSDerivedLanguageCodeStyleMainPanel(@Nullable Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(language, currentSettings, settings);
  }

  protected final void initCommonJSTabs(final CodeStyleSettings settings,
                                        final Language settingsLanguage,
                                        final Language previewLanguage) {
    // When no provider is registered for the settings language, only the indent tab is added and
    // the other three are skipped.
    final LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(settingsLanguage);
    addIndentOptionsTab(settings);
    if (provider != null) {
      addTab(new MySpacesPanel(this, settings) {
        @Nullable
        @Override
        protected EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
          // The preview language's own file type drives highlighting; when it has none, the
          // panel's file type is used.
          FileType fileType = ObjectUtils.coalesce(previewLanguage.getAssociatedFileType(), getFileType());
          EditorHighlighterProvider highlighterProvider = FileTypeEditorHighlighterProviders.getInstance().forFileType(fileType);
          // The project is guessed from the panel component, so the highlighter may be created
          // without a known project.
          return highlighterProvider.getEditorHighlighter(ProjectUtil.guessCurrentProject(getPanel()), fileType, null, scheme);
        }
      });
      addWrappingAndBracesTab(settings);
      addBlankLinesTab(settings);
    }
  }

  @Override
  protected void applyLanguageSettings(Language lang, CodeStyleSettings rootSettings, CodeStyleSettings targetSettings) {
    super.applyLanguageSettings(lang, rootSettings, targetSettings);

    // Only JavaScript and its dialects carry JSCodeStyleSettings, so other languages get only the
    // base copy.
    if (lang.isKindOf(JavascriptLanguage.INSTANCE)) {
      final JSCodeStyleSettings sourceCustomSettings = rootSettings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(lang));
      final JSCodeStyleSettings targetCodeStyleSettings = targetSettings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(getDefaultLanguage()));
      // Copies every public field declared on or inherited by JSCodeStyleSettings from the source
      // dialect's settings into the settings class of this panel's default language, so fields
      // added only in a dialect subclass are not copied.
      ReflectionUtil.copyFields(JSCodeStyleSettings.class.getFields(), sourceCustomSettings, targetCodeStyleSettings, null);
    }
  }
}
