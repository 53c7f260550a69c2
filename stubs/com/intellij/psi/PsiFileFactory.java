// Stand-in for the host platform: makes PSI files of a language from text, held by in-memory virtual files.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class PsiFileFactory {
  private static final Key<PsiFileFactory> INSTANCE_KEY = Key.create("PsiFileFactory");

  private final PsiManager myManager;

  private PsiFileFactory(@NotNull Project project) {
    myManager = PsiManager.getInstance(project);
  }

  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    synchronized (project) {
      PsiFileFactory factory = project.getUserData(INSTANCE_KEY);
      if (factory == null) {
        factory = new PsiFileFactory(project);
        project.putUserData(INSTANCE_KEY, factory);
      }
      return factory;
    }
  }

  /** The language's registered file type, else a plain text type of the language. */
  private static @NotNull LanguageFileType fileTypeOf(@NotNull Language language) {
    LanguageFileType fileType = language.getAssociatedFileType();
    if (fileType != null) return fileType;
    return new LanguageFileType(language) {
      @Override
      public @NotNull String getName() {
        return language.getID();
      }

      @Override
      public @NotNull String getDescription() {
        return language.getDisplayName();
      }

      @Override
      public @NotNull String getDefaultExtension() {
        return "";
      }

      @Override
      public @Nullable Icon getIcon() {
        return null;
      }
    };
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText(name, language, text, false, false);
  }

  /**
   * markAsCopy is ignored in this stub; the platform marks the new file's tree as generated when
   * it is true.
   */
  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                              boolean eventSystemEnabled, boolean markAsCopy) {
    LightVirtualFile virtualFile = new LightVirtualFile(name, fileTypeOf(language), text);
    return new SingleRootFileViewProvider(myManager, virtualFile, eventSystemEnabled, language).getPsi(language);
  }
}
