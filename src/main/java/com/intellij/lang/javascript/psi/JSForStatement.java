/*
 * A conditioned, variable-declaring loop exposing a declaration, an initialization and an update,
 * all nullable.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSForStatement extends JSLoopStatement, JSConditionOwner, JSVariableDeclaringScope {
  @Nullable JSVarStatement getVarDeclaration();

  @Nullable JSExpression getInitialization();

  @Nullable JSExpression getUpdate();
}
