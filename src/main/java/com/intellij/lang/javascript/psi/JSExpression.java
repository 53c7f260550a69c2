/*
 * Base of expressions, with a shared empty array, an array factory and a replace that keeps the
 * expression type.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.NotNull;

public interface JSExpression extends JSElement {
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];
  /**
   * A count of 0 reuses EMPTY_ARRAY, so empty results share one instance; a count of 3 gives a new
   * array of three nulls.
   */
  ArrayFactory<JSExpression> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new JSExpression[count];

  @NotNull JSExpression replace(@NotNull JSExpression other);
}
