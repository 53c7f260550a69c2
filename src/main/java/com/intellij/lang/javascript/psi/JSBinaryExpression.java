/*
 * An expression with an operation node and two operands, either of which may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSBinaryExpression extends JSExpressionWithOperationNode {
  @Nullable JSExpression getLOperand();

  @Nullable JSExpression getROperand();
}
