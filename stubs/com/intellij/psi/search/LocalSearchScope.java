// Stand-in for the host platform: a search scope made of given elements (and what they contain).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(@NotNull PsiElement element) {
    this(new PsiElement[]{element});
  }

  public LocalSearchScope(PsiElement @NotNull [] scope) {
    myScope = scope.clone();
  }

  public PsiElement @NotNull [] getScope() {
    return myScope.clone();
  }

  public boolean isInScope(@NotNull PsiElement element) {
    for (PsiElement scopeElement : myScope) {
      if (PsiTreeUtil.isAncestor(scopeElement, element, false)) return true;
    }
    return false;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file.equals(psiFile.getOriginalFile().getVirtualFile())) return true;
    }
    return false;
  }

  @Override
  public @NotNull SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope instanceof LocalSearchScope) {
      List<PsiElement> result = new ArrayList<>();
      for (PsiElement element : myScope) {
        if (((LocalSearchScope)scope).isInScope(element)) result.add(element);
        else {
          for (PsiElement other : ((LocalSearchScope)scope).myScope) {
            if (isInScope(other)) result.add(other);
          }
        }
      }
      return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
    }
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      VirtualFile file = psiFile == null ? null : psiFile.getOriginalFile().getVirtualFile();
      if (file != null && scope.contains(file)) result.add(element);
    }
    return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
  }
}
