/*
 * Ties the ASSIGNMENT_EXPRESSION node type to its PSI: construct wraps each parsed node of this
 * type in a JSAssignmentExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSAssignmentExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSAssignmentExpressionElementType extends JSElementType<JSAssignmentExpression> {
  public JSAssignmentExpressionElementType() {
    super("ASSIGNMENT_EXPRESSION");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    // Each call builds a new wrapper around the given node, so the result is never null here.
    return new JSAssignmentExpressionImpl(node);
  }
}
