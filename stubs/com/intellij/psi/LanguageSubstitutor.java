// Stand-in for the host platform: lets a plug-in give a file another language than its file type's, such as the
// dialect set for the file. Registered per language under lang.substitutor.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageSubstitutor {
  private static final LanguageExtension<LanguageSubstitutor> EP = new LanguageExtension<>("com.intellij.lang.substitutor");

  public abstract @Nullable Language getLanguage(@NotNull VirtualFile file, @NotNull Project project);

  /** The language that the first substitutor registered for the language gives the file, else the language itself. */
  public static @NotNull Language substitute(@NotNull Language language, @NotNull VirtualFile file, @NotNull Project project) {
    for (LanguageSubstitutor substitutor : EP.allForLanguage(language)) {
      Language substituted = substitutor.getLanguage(file, project);
      if (substituted != null) return substituted;
    }
    return language;
  }
}
