// Stand-in for the host platform: finds injected files and their hosts. This host makes no injections, so every
// file is a top-level file and a host has no injected files.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class InjectedLanguageManager {
  private static final Key<InjectedLanguageManager> INSTANCE_KEY = Key.create("InjectedLanguageManager");

  private InjectedLanguageManager() {
  }

  public static @NotNull InjectedLanguageManager getInstance(@NotNull Project project) {
    synchronized (project) {
      InjectedLanguageManager manager = project.getUserData(INSTANCE_KEY);
      if (manager == null) {
        manager = new InjectedLanguageManager();
        project.putUserData(INSTANCE_KEY, manager);
      }
      return manager;
    }
  }

  /** The host of the injected file the element is in; null for an element of a top-level file. */
  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) {
    return null;
  }

  public @NotNull PsiFile getTopLevelFile(@NotNull PsiElement element) {
    return element.getContainingFile();
  }

  /** The parts of the range that the user edits in the file itself: for a top-level file, the whole range. */
  public @NotNull List<TextRange> intersectWithAllEditableFragments(@NotNull PsiFile injectedPsi, @NotNull TextRange rangeToEdit) {
    return List.of(rangeToEdit);
  }

  /** Whether the file was injected into a host: never in this host. */
  public boolean isInjectedFragment(@NotNull PsiFile file) {
    return false;
  }

  /** Visits the files injected into the host: none in this host. */
  public void enumerate(@NotNull PsiElement host, @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
  }


  public void enumerateEx(@NotNull PsiElement host, @NotNull PsiFile containingFile, boolean probeUp,
                          @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
  }
}
