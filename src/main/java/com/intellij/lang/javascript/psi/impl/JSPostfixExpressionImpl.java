/*
 * PSI node for a postfix expression such as i++. Both its parts are looked up among the children
 * of the AST node: the operand is the first child in the expression token set, and the operator is
 * the first child in the OPERATIONS set.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPostfixExpressionImpl extends JSExpressionImpl implements JSPostfixExpression {

  public JSPostfixExpressionImpl(IElementType type) {
    super(type);
  }

  @Override
  public JSExpression getExpression() {
    ASTNode node = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    // Null when no operand child was parsed.
    return (JSExpression)(node != null ? node.getPsi() : null);
  }

  @Override
  public @Nullable ASTNode getOperationNode() {
    // Null when no child matches the OPERATIONS token set.
    return getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.OPERATIONS);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSPostfixExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
