package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of a step of type evaluation: a tree of result elements that is handed to a type processor.
 */
public interface JSEvaluationTask {
  /**
   * Passes the types of the result elements to the processor.
   */
  void applyWithContext(@NotNull JSTypeProcessor processor, @NotNull JSEvaluateContext evaluateContext);

  /**
   * The same tree with each result element replaced by what the transformer makes of it.
   */
  @NotNull JSEvaluationTask transform(@NotNull Function<? super JSEvaluationResultElement, ? extends @NotNull JSEvaluationTask> leafTransformer);
}
