/*
 * PSI node for a prefix expression such as -x or !x. The operand is the first child in the
 * expression token set. Unlike the postfix node, the operator is searched for in
 * JSTokenTypes.UNARY_OPERATIONS, and visitors get the prefix-specific callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSPrefixExpressionImpl extends JSExpressionImpl implements JSPrefixExpression {

  public JSPrefixExpressionImpl(IElementType type) {
    super(type);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    ASTNode node = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    // Null when no operand child was parsed, for example a lone operator.
    return (JSExpression)(node != null ? node.getPsi() : null);
  }

  @Override
  public @Nullable ASTNode getOperationNode() {
    // Null when no child matches a unary operator token.
    return getNode().findChildByType(JSTokenTypes.UNARY_OPERATIONS);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSPrefixExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
