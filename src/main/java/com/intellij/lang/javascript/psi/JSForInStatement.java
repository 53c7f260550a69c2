/*
 * A variable-declaring loop exposing its declaration, variable expression and collection
 * expression, each possibly null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSForInStatement extends JSLoopStatement, JSVariableDeclaringScope {
  @Nullable JSVarStatement getVarDeclaration();

  @Nullable JSExpression getVariableExpression();

  @Nullable JSExpression getCollectionExpression();
}
