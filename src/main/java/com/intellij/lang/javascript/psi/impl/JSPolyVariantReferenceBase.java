/*
 * Base for stub-backed PSI elements that act as their own poly-variant reference. Subclasses
 * supply multiResolve, and both resolve and isReferenceTo are derived from its results. The
 * element is returned both as the reference and as the reference's element.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSPolyVariantReferenceBase<T extends JSStubElement<?>> extends JSStubElementImpl<T> implements PsiPolyVariantReference {

  public JSPolyVariantReferenceBase(ASTNode node) {
    super(node);
  }

  public JSPolyVariantReferenceBase(T stub, IElementType type) {
    super(stub, type);
  }

  @Override
  public PsiReference getReference() {
    // The element itself is the reference, so no separate reference object is created.
    return this;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] resolved = multiResolve(false);
    // Only an unambiguous result counts: zero results or two or more results both give null.
    return resolved.length == 1 ? resolved[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(final @NotNull PsiElement element) {
    ResolveResult[] resolved = multiResolve(false);
    // Every candidate is checked, so an ambiguous reference still counts as pointing to each
    // element it could resolve to, using the PSI manager's notion of equivalence.
    for (ResolveResult result : resolved) {
      if (getElement().getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }
}
