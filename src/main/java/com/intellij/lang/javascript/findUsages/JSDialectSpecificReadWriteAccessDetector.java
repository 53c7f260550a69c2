package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

/**
 * @see JSReadWriteAccessDetector
 */
public interface JSDialectSpecificReadWriteAccessDetector {

  /**
   * @see ReadWriteAccessDetector#isDeclarationWriteAccess(PsiElement)
   */
  boolean isDeclarationWriteAccess(@NotNull PsiElement element);

  /**
   * @see ReadWriteAccessDetector#getReferenceAccess(PsiElement, PsiReference)
   */
  @NotNull
  ReadWriteAccessDetector.Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference);

  /**
   * @see ReadWriteAccessDetector#getExpressionAccess(PsiElement)
   */
  @NotNull
  ReadWriteAccessDetector.Access getExpressionAccess(@NotNull PsiElement expression);
}
