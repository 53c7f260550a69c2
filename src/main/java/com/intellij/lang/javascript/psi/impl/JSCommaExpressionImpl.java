/*
 * Marks `a, b` as a comma expression and inherits all of its other behaviour from the binary
 * expression class it extends.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.psi.tree.IElementType;

public final class JSCommaExpressionImpl extends JSBinaryExpressionImpl implements JSCommaExpression {
  public JSCommaExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
