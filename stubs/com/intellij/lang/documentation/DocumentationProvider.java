// Stand-in for the host platform: gives the documentation of an element (extension point lang.documentationProvider).
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DocumentationProvider {
  /** The documentation text of the element; originalElement is the element at the place it was asked for. */
  default @Nullable String generateDoc(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    return null;
  }

  /** The addresses of the element's documentation elsewhere, or null. */
  default @Nullable List<String> getUrlFor(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    return null;
  }
}
