/*
 * A statement that can name the statement it continues, or return null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSContinueStatement extends JSStatement {
  @Nullable JSStatement getStatementToContinue();
}
