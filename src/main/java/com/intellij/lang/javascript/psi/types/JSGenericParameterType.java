package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSGenericParameterType extends JSType {
  /**
   * Whether the parameter is being inferred from the arguments of a call.
   */
  enum JSGenericState {
    NON, APPLYING
  }

  @NotNull JSTypeGenericId getGenericId();

  @Nullable JSType getConstraintType();

  /**
   * Types that never take part in inference keep this default of false.
   */
  default boolean isApplying() {
    return false;
  }
}
