package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Applies to a type the generic arguments inferred for one call, such as to the return type of the called
 * function.
 */
@FunctionalInterface
public interface JSGenericTypeEvaluationFunction {
  /**
   * Leaves types as they are, for calls where nothing is inferred.
   */
  JSGenericTypeEvaluationFunction SELF = type -> type;

  /**
   * A non-null type always evaluates to a non-null type; only a null input may give null.
   */
  @Contract("!null -> !null")
  @Nullable JSType evaluate(@Nullable JSType type);
}
