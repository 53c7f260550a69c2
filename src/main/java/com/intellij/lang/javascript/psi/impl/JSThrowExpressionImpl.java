/*
 * PSI node for a throw written as a prefix expression, whose operator is the throw keyword child.
 * JS visitors get their throw-expression callback, and function-exit checks reuse the logic of
 * JSThrowStatementImpl.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSThrowExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSThrowExpressionImpl extends JSPrefixExpressionImpl implements JSThrowExpression {
  public JSThrowExpressionImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(final @NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSThrowExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable ASTNode getOperationNode() {
    // Returns null when no throw keyword child is present, for example in incomplete code.
    return getNode().findChildByType(JSTokenTypes.THROW_KEYWORD);
  }

  @Override
  public boolean isValidFunctionExit() {
    // Delegating keeps throw expressions and throw statements consistent in exit analysis.
    return JSThrowStatementImpl.isFunctionExit(this);
  }
}
