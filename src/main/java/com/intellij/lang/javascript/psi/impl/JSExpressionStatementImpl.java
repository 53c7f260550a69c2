/*
 * Wraps one expression used as a statement, such as a call followed by `;`, and hands it out on
 * request.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public final class JSExpressionStatementImpl extends JSStatementImpl implements JSExpressionStatement {
  public JSExpressionStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // Returns the first expression child, or null when the statement holds none.
    return findChildByClass(JSExpression.class);
  }
}
