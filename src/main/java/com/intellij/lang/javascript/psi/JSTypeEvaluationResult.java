/*
 * Gathers the result elements of one evaluation without duplicates, and hands callers a fixed copy
 * of them.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The result elements an evaluation collected, each once, in the order found.
 */
public final class JSTypeEvaluationResult {
  /**
   * A repeated element is dropped by equality and keeps the position it was first added at.
   */
  private final Set<JSEvaluationResultElement> myResults = new LinkedHashSet<>();

  public void addResultElement(@NotNull JSEvaluationResultElement element) {
    myResults.add(element);
  }

  public @NotNull List<JSEvaluationResultElement> getResults() {
    // The copy means later additions never show up in a list already returned, and the wrapper
    // stops callers from changing it.
    return Collections.unmodifiableList(new ArrayList<>(myResults));
  }
}
