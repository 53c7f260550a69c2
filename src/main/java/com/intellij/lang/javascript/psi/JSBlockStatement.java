/*
 * A statement that exposes its list of source elements as a non-null array.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSBlockStatement extends JSStatement {
  JSSourceElement @NotNull [] getStatementListItems();
}
