// Stand-in for the host platform: the project's entry to PSI: the PSI file of each virtual file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiManager {
  private static final Key<PsiManager> INSTANCE_KEY = Key.create("PsiManager");

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    synchronized (project) {
      PsiManager manager = project.getUserData(INSTANCE_KEY);
      if (manager == null) {
        manager = new PsiManagerImpl(project);
        project.putUserData(INSTANCE_KEY, manager);
      }
      return manager;
    }
  }

  public abstract @NotNull Project getProject();

  public abstract @Nullable PsiFile findFile(@NotNull VirtualFile file);

  public abstract @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file);

  public abstract boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2);

  public abstract @NotNull PsiModificationTracker getModificationTracker();
}
