/*
 * A statement holding one expression, which may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSExpressionStatement extends JSStatement {
  @Nullable JSExpression getExpression();
}
