/*
 * Ties the CALL_EXPRESSION node type to its PSI: construct wraps each parsed node of this type in
 * a JSCallExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCallExpressionElementType extends JSElementType<JSCallExpression> {
  public JSCallExpressionElementType() {
    super("CALL_EXPRESSION");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    // A new wrapper per call, so the result is never null.
    return new JSCallExpressionImpl(node);
  }
}
