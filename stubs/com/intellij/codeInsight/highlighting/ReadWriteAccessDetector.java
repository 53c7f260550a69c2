// Stand-in for the host platform: tells whether a usage of an element reads it, writes it, or both.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public abstract class ReadWriteAccessDetector {
  public enum Access {
    Read, Write, ReadWrite
  }

  public abstract boolean isReadWriteAccessible(@NotNull PsiElement element);

  public abstract boolean isDeclarationWriteAccess(@NotNull PsiElement element);

  public abstract @NotNull Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference);

  public abstract @NotNull Access getExpressionAccess(@NotNull PsiElement expression);
}
