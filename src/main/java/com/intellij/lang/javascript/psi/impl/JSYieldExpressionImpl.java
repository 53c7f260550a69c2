/*
 * Models a yield expression built from an element type; its operand is the first expression child,
 * and visitors get visitJSYieldExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSYieldExpressionImpl extends JSExpressionImpl implements JSYieldExpression {
  public JSYieldExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // A bare `yield` has no expression child, so this returns null. For `yield* g()` the delegated
    // call is returned.
    return findChildByClass(JSExpression.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSYieldExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
