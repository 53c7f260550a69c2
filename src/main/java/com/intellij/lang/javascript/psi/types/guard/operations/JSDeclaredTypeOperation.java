/*
 * A single shared operation that ignores its input type and yields the context's declared type,
 * contributing no decorators. isDeclaredTypeOperation recognizes it either bare or wrapped once in
 * a decorators operation.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSDeclaredTypeOperation implements JSTypeOperation {
  public static final JSDeclaredTypeOperation DECLARED_TYPE = new JSDeclaredTypeOperation();

  /**
   * Private, so DECLARED_TYPE is the one instance.
   */
  private JSDeclaredTypeOperation() {
  }

  @NotNull
  @Override
  public JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    return context.getDeclaredType();
  }

  @NotNull
  @Override
  public Set<JSDecoratedType.TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    return Collections.emptySet();
  }

  @Override
  public String toString() {
    return getName();
  }

  public static boolean isDeclaredTypeOperation(@NotNull JSTypeOperation operation) {
    // Only one wrapper is removed; two nested decorators operations around DECLARED_TYPE give
    // false.
    if (operation instanceof JSDecoratorsOperation) {
      operation = ((JSDecoratorsOperation)operation).getPrev();
    }

    return operation instanceof JSDeclaredTypeOperation;
  }
}
