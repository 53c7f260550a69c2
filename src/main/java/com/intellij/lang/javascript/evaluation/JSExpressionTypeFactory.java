/*
 * Contract for mapping a possibly null expression to a type; implementations may also return null.
 */
package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.Nullable;

public interface JSExpressionTypeFactory {
  @Nullable JSType evaluate(@Nullable JSExpression expression);
}
