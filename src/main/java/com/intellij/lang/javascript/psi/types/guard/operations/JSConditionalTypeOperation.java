/*
 * An operation that can detect its inverse and reduce to a merged operation.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import org.jetbrains.annotations.NotNull;

public interface JSConditionalTypeOperation extends JSTypeOperation {
  boolean isInverse(@NotNull JSTypeOperation op);

  @NotNull
  JSTypeOperation mergeCondition();
}
