/*
 * A try statement exposing its body, its catch blocks and its finally part; a variable declaration
 * or a resource expression may also be present, else null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSTryStatement extends JSStatement {
  @Nullable JSStatement getStatement();

  JSCatchBlock @NotNull [] getAllCatchBlocks();

  @Nullable JSStatement getFinallyStatement();

  @Nullable JSVarStatement getVarDeclaration();

  @Nullable JSExpression getResourceExpression();
}
