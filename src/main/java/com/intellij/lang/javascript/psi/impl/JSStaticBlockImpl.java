/*
 * Models a class static block as a declaration scope that resolution can enter only from inside.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStaticBlock;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * A class static block, `static { ... }`, which runs once as its own scope.
 */
public class JSStaticBlockImpl extends JSStubElementImpl<JSStubElement<JSStaticBlock>> implements JSStaticBlock {
  public JSStaticBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A null lastParent means the walk arrives from outside, so the block's declarations stay
    // hidden and true lets the walk go on. From inside, the declarations are offered to the
    // processor, and that result decides whether the walk continues.
    return lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }
}
