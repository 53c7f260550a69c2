/*
 * Models an indexed access such as `a[i]`. The qualifier is found by walking the node's direct
 * children up to the opening bracket.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * `qualifier[index]`.
 */
public final class JSIndexedPropertyAccessExpressionImpl extends JSExpressionImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getQualifier() {
    ASTNode lbracket = getNode().findChildByType(JSTokenTypes.LBRACKET);
    // The walk stops at the bracket, so the index expression is never returned. Without a bracket,
    // every child is checked and the first expression wins.
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != lbracket; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }
}
