// Stand-in for the host platform: maps an element of a file copy back to the same element of the original file.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtilCoreImpl {
  private CompletionUtilCoreImpl() {
  }

  /** The element of the original file at the same range and of the same class; the element itself when its file is no copy. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getOriginalElement(@NotNull T element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    PsiFile original = file.getOriginalFile();
    if (original == file) return element;
    TextRange range = element.getTextRange();
    PsiElement leaf = original.findElementAt(range.getStartOffset());
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getClass() == element.getClass() && e.getTextRange().equals(range)) return (T)e;
      if (e.getTextRange().getStartOffset() < range.getStartOffset()) break;
    }
    return null;
  }
}
