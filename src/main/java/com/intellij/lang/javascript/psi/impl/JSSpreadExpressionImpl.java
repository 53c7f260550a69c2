/*
 * Models a spread element on the stub-capable base. The operand is the first expression child, and
 * its type comes from the resolve utilities. Replacing the element goes through the shared
 * expression replacement helper.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `...expression` in an array, an object or the arguments of a call.
 */
public class JSSpreadExpressionImpl extends JSStubElementImpl<JSStubElement<JSSpreadExpression>> implements JSSpreadExpression {
  public JSSpreadExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public @Nullable JSType getInnerExpressionType() {
    JSExpression expression = getExpression();
    // A spread with no operand has no expression child, so the type is null and nothing is
    // evaluated.
    return expression != null ? JSResolveUtil.getExpressionJSType(expression) : null;
  }
}
