/*
 * A binary expression that can also expose a definition expression, or null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSAssignmentExpression extends JSBinaryExpression {
  @Nullable JSDefinitionExpression getDefinitionExpression();
}
