/*
 * PSI node for an expression wrapped in parentheses. It finds the wrapped expression by taking the
 * first child of its AST node whose type is in the shared expression token set. It also routes
 * visitors either to the JavaScript-specific callback or to the generic one.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSParenthesizedExpressionImpl extends JSExpressionImpl implements JSParenthesizedExpression {
  public JSParenthesizedExpressionImpl(IElementType type) {
    super(type);
  }

  @Override
  public JSExpression getInnerExpression() {
    final ASTNode node = getInnerExpression(getNode());
    // Yields null when no expression child exists, for example for empty parentheses "()" or
    // content that failed to parse.
    return (JSExpression)(node != null ? node.getPsi() : null);
  }

  /**
   * Static and AST-based, so callers that hold only an ASTNode can find the inner expression
   * without building PSI.
   */
  public static ASTNode getInnerExpression(@NotNull ASTNode parenthesizedExpression) {
    return parenthesizedExpression.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the typed callback; any other visitor falls back to the generic
    // visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSParenthesizedExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
