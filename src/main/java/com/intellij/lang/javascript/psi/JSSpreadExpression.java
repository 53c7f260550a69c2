/*
 * A spread expression with a nullable operand and a nullable inner type.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSSpreadExpression extends JSExpression {
  @Nullable JSExpression getExpression();

  @Nullable JSType getInnerExpressionType();
}
