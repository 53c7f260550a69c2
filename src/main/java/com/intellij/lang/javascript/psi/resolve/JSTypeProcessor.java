/*
 * Receives JSType values with their evaluation context, with a separate callback for types
 * reported as additional.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

public interface JSTypeProcessor {
  void process(@NotNull JSType type, @NotNull JSEvaluateContext context);

  void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context);
}
