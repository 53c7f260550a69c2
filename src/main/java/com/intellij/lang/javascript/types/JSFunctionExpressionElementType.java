/*
 * Element type for function expressions, named FUNCTION_EXPRESSION by default, whose construct
 * wraps a node in JSFunctionExpressionImpl. A function expression is offered to the symbol index
 * only when its direct parent is an ES6 export-default assignment.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSFunctionExpressionElementType extends JSFunctionElementTypeBase<JSFunctionExpression> {
  public JSFunctionExpressionElementType() {
    this("FUNCTION_EXPRESSION");
  }

  /**
   * Lets a subclass keep the same construction and indexing rule under another debug name.
   */
  protected JSFunctionExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSFunctionExpressionImpl<>(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSFunctionExpression psi) {
    return shouldIndexFunctionExpression(psi);
  }

  /**
   * Only the direct parent is checked, so an export-default assignment further up the tree does
   * not make this true; public and static, so it needs no element type instance.
   */
  public static boolean shouldIndexFunctionExpression(@NotNull JSFunctionExpression psi) {
    return psi.getParent() instanceof ES6ExportDefaultAssignment;
  }
}
