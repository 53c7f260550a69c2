/*
 * Element type, debug name EMPTY_EXPRESSION, for an empty expression; its only behavior is
 * wrapping each AST node of this type in a new JSEmptyExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.impl.JSEmptyExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSEmptyExpressionElementType extends JSElementType<JSEmptyExpression> {
  public JSEmptyExpressionElementType() {
    super("EMPTY_EXPRESSION");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new JSEmptyExpressionImpl(node);
  }
}
