/*
 * Element type for string template expressions, built on the literal-expression element type base
 * under the debug name STRING_TEMPLATE_EXPRESSION.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.JSStringTemplateExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStringTemplateExpressionElementType extends JSLiteralExpressionElementTypeImpl {
  public JSStringTemplateExpressionElementType() {
    super("STRING_TEMPLATE_EXPRESSION");
  }

  /**
   * Overrides the base construction so these nodes get the template-specific PSI class
   * JSStringTemplateExpressionImpl.
   */
  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new JSStringTemplateExpressionImpl(node);
  }
}
