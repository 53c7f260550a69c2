/*
 * A labeled statement; the statement it labels may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSLabeledStatement extends JSStatement {
  @Nullable JSStatement getStatement();
}
