/*
 * Declares a computed-name element that exposes its nullable expression, that expression read as a
 * property name or a reference name, and whether it is a numeric literal.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

public interface ES6ComputedName extends JSElement {
  @Nullable JSExpression getExpression();

  @Nullable String getExpressionAsPropertyName();

  @Nullable String getExpressionAsReferenceName();

  boolean isExpressionNumericLiteral();
}
