/*
 * Each main or additional type is wrapped as a result element together with its context, and both
 * kinds go into one shared result that getResult returns.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the types it is given, with their contexts, into a result.
 */
public final class JSTypeEvaluationResultProcessor implements JSTypeProcessor {
  private final JSTypeEvaluationResult myResult = new JSTypeEvaluationResult();

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    myResult.addResultElement(JSEvaluationResultElement.fromType(type, context));
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // Additional types go into the same result as main types; only the factory used to wrap them
    // marks them apart.
    myResult.addResultElement(JSEvaluationResultElement.fromAdditionalType(type, context));
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    // The live field is returned, so types processed after this call still appear in the returned
    // result.
    return myResult;
  }
}
