/*
 * Element type for object literal expressions, named OBJECT_LITERAL_EXPRESSION by default, whose
 * construct wraps each node in a new JSObjectLiteralExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSObjectLiteralExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSObjectLiteralExpressionElementType extends JSElementType<JSObjectLiteralExpression> {
  public JSObjectLiteralExpressionElementType() {
    super("OBJECT_LITERAL_EXPRESSION");
  }

  /**
   * Public, unlike the protected name constructors of sibling types, so any caller can create an
   * instance under another non-null debug name that still builds the same PSI class.
   */
  public JSObjectLiteralExpressionElementType(@NotNull final String debugName) {
    super(debugName);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSObjectLiteralExpressionImpl(node);
  }
}
