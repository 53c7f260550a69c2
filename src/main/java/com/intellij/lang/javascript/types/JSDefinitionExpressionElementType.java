/*
 * Ties the DEFINITION_EXPRESSION node type to its PSI: construct wraps each parsed node of this
 * type in a JSDefinitionExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDefinitionExpressionElementType extends JSElementType<JSDefinitionExpression> {
  public JSDefinitionExpressionElementType() {
    super("DEFINITION_EXPRESSION");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    // A new wrapper is made on every call, so this never yields null.
    return new JSDefinitionExpressionImpl(node);
  }
}
