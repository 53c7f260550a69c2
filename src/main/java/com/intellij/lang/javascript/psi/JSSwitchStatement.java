/*
 * A switch with a nullable discriminant; its case clauses and all its statement-list items come
 * back as non-null arrays.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSSwitchStatement extends JSStatement {
  @Nullable JSExpression getSwitchExpression();

  JSCaseClause @NotNull [] getCaseClauses();

  JSSourceElement @NotNull [] getAllStatementListItems();
}
