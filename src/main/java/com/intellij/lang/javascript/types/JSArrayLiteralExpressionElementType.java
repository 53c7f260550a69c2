/*
 * Ties the ARRAY_LITERAL_EXPRESSION node type to its PSI: construct wraps each parsed node of this
 * type in a JSArrayLiteralExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSArrayLiteralExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSArrayLiteralExpressionElementType extends JSElementType<JSArrayLiteralExpression> {
  public JSArrayLiteralExpressionElementType() {
    super("ARRAY_LITERAL_EXPRESSION");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    // A fresh wrapper is made on every call, so this never yields null even though the signature
    // allows it.
    return new JSArrayLiteralExpressionImpl(node);
  }
}
