/*
 * A yield expression; getExpression is nullable, so callers must handle a yield with no operand.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSYieldExpression extends JSExpression {
  @Nullable JSExpression getExpression();
}
