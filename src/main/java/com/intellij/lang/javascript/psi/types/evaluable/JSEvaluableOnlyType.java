/*
 * Marks a code-based type whose value is obtained only by running the task built by evaluate for a
 * given evaluate context.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public interface JSEvaluableOnlyType extends JSCodeBasedType {

  /**
   * Returns a task that evaluates this type
   */
  @ApiStatus.Experimental
  @NotNull
  JSEvaluationTask evaluate(@NotNull JSEvaluateContext context);
}
