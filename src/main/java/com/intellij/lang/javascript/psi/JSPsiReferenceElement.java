/*
 * An element that is itself a poly-variant reference; it exposes the referenced name and the
 * element that holds that name.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.Nullable;

public interface JSPsiReferenceElement extends JSElement, PsiPolyVariantReference {
  @Nullable String getReferenceName();

  @Nullable PsiElement getReferenceNameElement();
}
