/*
 * A statement that can name the statement it breaks out of, or return null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSBreakStatement extends JSStatement {
  @Nullable JSStatement getStatementToBreak();
}
