/*
 * A qualified expression that names its target and resolves to one element or to several.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSReferenceExpression extends JSQualifiedExpression, JSReferenceItem, JSPsiReferenceElement, PsiPolyVariantReference {
  JSReferenceExpression[] EMPTY_ARRAY = new JSReferenceExpression[0];

  @Override
  @Nullable String getReferenceName();

  /**
   * An alias for getReferenceName.
   */
  default @Nullable String getReferencedName() {
    return getReferenceName();
  }

  /**
   * Returns a single target or null; multiResolve returns every candidate as a non-null array.
   */
  @Nullable PsiElement resolve();

  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);

  boolean isReferenceTo(@NotNull PsiElement element);
}
