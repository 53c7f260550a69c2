/*
 * Element type for literal expressions, named LITERAL_EXPRESSION by default, whose construct wraps
 * each node in a new JSLiteralExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLiteralExpressionElementTypeImpl extends JSElementType<JSLiteralExpression> implements JSLiteralExpressionElementType {
  public JSLiteralExpressionElementTypeImpl() {
    this("LITERAL_EXPRESSION");
  }

  /**
   * Protected, so only subclasses pick another debug name; they inherit construct unless they
   * override it.
   */
  protected JSLiteralExpressionElementTypeImpl(String debugName) {
    super(debugName);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // Always returns a new object here, so the Nullable result is never null in this class.
    return new JSLiteralExpressionImpl(node);
  }
}
