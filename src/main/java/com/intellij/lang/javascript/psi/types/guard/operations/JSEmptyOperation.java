/*
 * Identity operation that adds no decorations, available only as the two shared instances START
 * and NO_OPERATION. They behave the same, but equality is by reference, so callers can tell them
 * apart.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSEmptyOperation implements JSTypeOperation {
  public final static JSEmptyOperation START = new JSEmptyOperation();
  public final static JSEmptyOperation NO_OPERATION = new JSEmptyOperation();

  private JSEmptyOperation() {
  }

  @Override
  public @NotNull JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    return type;
  }

  @Override
  public @NotNull Set<TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    // Contributes nothing to decoration inference: an immutable empty set.
    return Collections.emptySet();
  }

  @Override
  public String toString() {
    return getName();
  }
}
