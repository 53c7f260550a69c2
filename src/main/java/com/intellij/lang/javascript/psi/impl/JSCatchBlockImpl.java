/*
 * A tree element for a catch clause whose only behaviour is scoping. A lookup that arrives from
 * outside, with a null lastParent, does not see the clause's declarations and gets true so
 * resolution goes on. A lookup from inside goes through the shared scope processing.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A catch clause: its parameter and its block are its children.
 */
public final class JSCatchBlockImpl extends JSElementImpl implements JSCatchBlock {
  public JSCatchBlockImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * From inside the clause, its parameter is visible.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    return lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }
}
