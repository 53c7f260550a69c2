// Stand-in for the host platform: links a virtual file to its document and to the PSI of its languages.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface FileViewProvider {
  @NotNull PsiManager getManager();

  @NotNull VirtualFile getVirtualFile();

  @Nullable Document getDocument();

  @NotNull CharSequence getContents();

  @NotNull Language getBaseLanguage();

  @NotNull Set<Language> getLanguages();

  @Nullable PsiFile getPsi(@NotNull Language target);

  @NotNull List<PsiFile> getAllFiles();

  boolean isPhysical();
}
