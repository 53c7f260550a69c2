/*
 * Wraps a preceding type operation with a fixed set of type decorations. Applying it returns the
 * incoming type unchanged, so it only affects decoration inference, where its own set is combined
 * with what the chain before it infers. The static factory is the only way to build one. It folds
 * a decorators operation that sits directly behind another into a single wrapper, and it skips the
 * wrapper when there is nothing to record.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSDecoratorsOperation extends JSChainedTypeOperationBase {
  private final @NotNull Set<TypeDecoration> myDecorators;

  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorators) {
    // When prev is already a decorators operation, an equal set returns prev as is. Otherwise prev
    // is unwrapped, so two decorators operations never sit directly one on another.
    if (prev instanceof JSDecoratorsOperation) {
      Set<TypeDecoration> prevDecorators = ((JSDecoratorsOperation)prev).getDecorators();
      if (prevDecorators.equals(decorators)) return prev;
      // The union is taken only when both sets are non-empty. An empty new set replaces the old
      // one, so create(D{A}(op), {}) drops A.
      decorators = !(decorators.isEmpty() || prevDecorators.isEmpty()) ? ContainerUtil.union(decorators, prevDecorators) : decorators;
      prev = ((JSDecoratorsOperation)prev).getPrev();
    }
    // An empty set over a start or declared-type operation adds nothing, so that operation is
    // returned instead of a wrapper.
    return decorators.isEmpty() && (prev instanceof JSEmptyOperation || prev instanceof JSDeclaredTypeOperation) ?
           prev : new JSDecoratorsOperation(prev, decorators);
  }

  private JSDecoratorsOperation(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorators) {
    super(prev);
    myDecorators = decorators;
  }

  public @NotNull Set<TypeDecoration> getDecorators() {
    return myDecorators;
  }

  @Override
  protected @NotNull Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    return overrideAndMergeDecorators(myDecorators, super.inferTypeDecoratorsImpl(context));
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Types pass through untouched; the decorations only show up in inferTypeDecoratorsImpl.
    return type;
  }
}
