/*
 * A case clause gives its default flag, its nullable case expression, its statement items and its
 * enclosing switch.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCaseClause extends JSElement {
  boolean isDefault();

  @Nullable JSExpression getCaseExpression();

  JSSourceElement @NotNull [] getStatementListItems();

  default @Nullable JSSwitchStatement getSwitchStatement() {
    // Yields null when the parent is not a switch statement, because tryCast returns null on a
    // type mismatch.
    return ObjectUtils.tryCast(getParent(), JSSwitchStatement.class);
  }
}
