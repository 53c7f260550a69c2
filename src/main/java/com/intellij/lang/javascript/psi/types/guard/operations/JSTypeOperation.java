package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A step of type narrowing along control flow: it turns the type a variable had before into the type it has after.
 */
public interface JSTypeOperation {
  /**
   * The type after this step, given the type the variable had before it.
   */
  @NotNull JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type);

  /**
   * The decorations, such as whether the value may be null, the step leaves on the type.
   */
  @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context);

  /**
   * Defaults to the simple class name of the implementation.
   */
  default @NotNull String getName() {
    return getClass().getSimpleName();
  }
}
