/*
 * An element whose condition expression may be absent, returning null then.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSConditionOwner extends JSElement {
  @Nullable JSExpression getCondition();
}
