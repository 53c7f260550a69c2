/*
 * Abstract base for JavaScript expression nodes built from an element type. It supplies shared
 * visitor dispatch, and it replaces expressions through JSChangeUtil.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public abstract class JSExpressionImpl extends JSElementImpl implements JSExpression {

  public JSExpressionImpl(IElementType nodeType) {
    super(nodeType);
  }

  /**
   * JavaScript visitors receive the generic visitJSExpression callback; other visitors are passed
   * to the parent class's accept.
   */
  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns whatever JSChangeUtil.replaceExpression gives back for this node and the new
   * expression.
   */
  @Override
  public JSExpression replace(@NotNull final JSExpression newExpr) {
    return JSChangeUtil.replaceExpression(this, newExpr);
  }
}
