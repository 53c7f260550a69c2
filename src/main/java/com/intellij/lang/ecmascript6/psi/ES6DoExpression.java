/*
 * Declares an expression that holds statement list items, returned as a non-null array of
 * JSSourceElement.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;

import org.jetbrains.annotations.NotNull;

public interface ES6DoExpression extends JSExpression {
  JSSourceElement @NotNull [] getStatementListItems();
}
