// Stand-in for the host platform: where code finds the code style that applies: the project's settings, kept with
// the project, else the defaults.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeStyle {
  private static final Key<CodeStyleSettings> PROJECT_SETTINGS = Key.create("CodeStyle.projectSettings");
  private static final CodeStyleSettings ourDefaultSettings = new CodeStyleSettings();

  private CodeStyle() {
  }

  public static @NotNull CodeStyleSettings getDefaultSettings() {
    return ourDefaultSettings;
  }

  public static @NotNull CodeStyleSettings getSettings(@NotNull Project project) {
    synchronized (project) {
      CodeStyleSettings settings = project.getUserData(PROJECT_SETTINGS);
      if (settings == null) {
        settings = ourDefaultSettings.clone();
        project.putUserData(PROJECT_SETTINGS, settings);
      }
      return settings;
    }
  }

  public static void setSettings(@NotNull Project project, @NotNull CodeStyleSettings settings) {
    synchronized (project) {
      project.putUserData(PROJECT_SETTINGS, settings);
    }
  }

  public static @NotNull CodeStyleSettings getSettings(@Nullable PsiFile file) {
    return file == null ? ourDefaultSettings : getSettings(file.getProject());
  }

  /** The common options of the file's language. */
  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file) {
    return getSettings(file).getCommonSettings(file.getLanguage());
  }
}
