/*
 * An expression that may carry a qualifier expression, or null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSQualifiedExpression extends JSExpression {
  @Nullable JSExpression getQualifier();
}
