package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * The `with (object) statement` statement.
 */
public final class JSWithStatementImpl extends JSStatementImpl {
  /**
   * There is no accept override, so JavaScript visitors see this as a generic statement.
   */
  public JSWithStatementImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * The object whose properties the body sees as variables.
   */
  public @Nullable JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  public @Nullable JSStatement getStatement() {
    // The body, which is null while it is missing.
    return findChildByClass(JSStatement.class);
  }
}
