/*
 * A literal expression whose category checks all call getExpressionKind with exact numeric kind
 * turned off.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSLiteralExpression extends JSExpression {
  @Nullable Object getValue();

  @Nullable String getStringValue();

  @Nullable String getSignificantValue();

  @Nullable String getValueAsPropertyName();

  JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind);

  default boolean isQuotedLiteral() {
    return getExpressionKind(false).isQuoted();
  }

  /**
   * Template literals are quoted but do not count here: isQuotedLiteral gives true for them while
   * this gives false.
   */
  default boolean isStringLiteral() {
    return getExpressionKind(false) == JSLiteralExpressionKind.QUOTED;
  }

  default boolean isNumericLiteral() {
    return getExpressionKind(false).isNumeric();
  }

  default boolean isBooleanLiteral() {
    return getExpressionKind(false) == JSLiteralExpressionKind.BOOLEAN;
  }
}
