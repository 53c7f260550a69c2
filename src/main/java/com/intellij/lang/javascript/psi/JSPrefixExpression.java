/*
 * A prefix operation whose operand expression may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSPrefixExpression extends JSExpressionWithOperationNode {
  @Nullable JSExpression getExpression();
}
