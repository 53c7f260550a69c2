// Stand-in for the host platform: what a language gives its code style pages: defaults, the options each page
// shows, preview samples, custom options and the configurable. Registered as langCodeStyleSettingsProvider.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageCodeStyleSettingsProvider {
  public static final ExtensionPointName<LanguageCodeStyleSettingsProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.langCodeStyleSettingsProvider");

  public enum SettingsType {
    BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC
  }

  public abstract @NotNull Language getLanguage();

  public abstract String getCodeSample(@NotNull SettingsType settingsType);

  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
  }

  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
  }

  /** The language's common options as the provider's defaults set them. */
  public @NotNull CommonCodeStyleSettings getDefaultCommonSettings() {
    CommonCodeStyleSettings settings = new CommonCodeStyleSettings(getLanguage());
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions();
    if (indentOptions != null) customizeDefaults(settings, indentOptions);
    return settings;
  }

  public @Nullable IndentOptionsEditor getIndentOptionsEditor() {
    return null;
  }

  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return null;
  }

  public @Nullable CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings baseSettings,
                                                            @NotNull CodeStyleSettings modelSettings) {
    return null;
  }

  /** The file the preview of a page formats. */
  public @Nullable PsiFile createFileFromText(@NotNull Project project, @NotNull String text) {
    return null;
  }

  /** The right margin of a page's preview; -1 for the settings' own. */
  public int getRightMargin(@NotNull SettingsType settingsType) {
    return -1;
  }

  /** Whether KEEP_LINE_BREAKS of the common options is the language's own setting for it. */
  public boolean usesCommonKeepLineBreaks() {
    return false;
  }

  /** The provider registered for the language, else for its nearest base language that has one. */
  public static @Nullable LanguageCodeStyleSettingsProvider forLanguage(@NotNull Language language) {
    for (Language current = language; current != null; current = current.getBaseLanguage()) {
      for (LanguageCodeStyleSettingsProvider provider : EP_NAME.getExtensionList()) {
        if (provider.getLanguage() == current) return provider;
      }
    }
    return null;
  }
}
