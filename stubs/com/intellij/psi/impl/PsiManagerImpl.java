// Stand-in for the host platform: keeps one view provider (and so one PSI file) per virtual file.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.LanguageSubstitutor;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates at most one view provider per virtual file and returns its base-language PSI. A file
 * whose type is not a LanguageFileType gets no provider and so a null PSI file here, unlike the
 * platform, which returns a binary or plain-text PSI file for it.
 */
public final class PsiManagerImpl extends PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myViewProviders = new ConcurrentHashMap<>();

  public PsiManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  public @Nullable FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    FileViewProvider provider = myViewProviders.get(file);
    if (provider == null) {
      FileType fileType = file.getFileType();
      if (!(fileType instanceof LanguageFileType)) return null;
      Language language = LanguageSubstitutor.substitute(((LanguageFileType)fileType).getLanguage(), file, myProject);
      provider = new SingleRootFileViewProvider(this, file, !(file instanceof LightVirtualFile), language);
      FileViewProvider old = myViewProviders.putIfAbsent(file, provider);
      if (old != null) provider = old;
    }
    return provider;
  }

  @Override
  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    // Builds a new directory object on each call, whereas the platform caches one per directory;
    // equals and hashCode compare the virtual file, so copies still match.
    return file.isDirectory() && file.isValid() ? new PsiDirectoryImpl(this, file) : null;
  }

  @Override
  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    return element1.equals(element2) || element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1);
  }

  @Override
  public @NotNull PsiModificationTracker getModificationTracker() {
    return PsiModificationTracker.MODIFICATION_COUNT;
  }
}
