/*
 * Element type named NEW_EXPRESSION whose construct wraps each node it is given in a new
 * JSNewExpressionImpl; final, so the name and mapping are fixed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNewExpressionElementType extends JSElementType<JSNewExpression> {
  public JSNewExpressionElementType() {
    super("NEW_EXPRESSION");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSNewExpressionImpl<>(node);
  }
}
