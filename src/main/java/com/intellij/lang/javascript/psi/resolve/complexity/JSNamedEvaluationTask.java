/*
 * A named supplier of work handed to the complexity tracker, with a flag, false by default, that
 * marks the task as run only for complexity tracking.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import java.util.function.Supplier;

public abstract class JSNamedEvaluationTask<T> implements Supplier<T> {
  private final boolean myOnlyForTrackingComplexity;

  protected JSNamedEvaluationTask() {
    this(false);
  }

  protected JSNamedEvaluationTask(boolean onlyForTrackingComplexity) {
    myOnlyForTrackingComplexity = onlyForTrackingComplexity;
  }

  public boolean isOnlyForTrackingComplexity() {
    return myOnlyForTrackingComplexity;
  }
}
