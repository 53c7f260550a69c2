/*
 * A function exit point whose returned expression may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSReturnStatement extends JSStatement, JSFunctionExitPoint {
  @Nullable JSExpression getExpression();
}
