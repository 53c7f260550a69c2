/*
 * Applies a type operation on top of the result of a previous operation: the previous one runs
 * first, then this class's own step, applyForPrevType, transforms its output. When the previous
 * operation is itself chained, the whole chain is unrolled into a list and applied in a loop
 * instead of through nested apply calls, and decorators operations in the chain are passed over
 * there. Decorator inference forwards to the previous operation unless overridden, and the merge
 * helpers let subclasses combine new decorators with inherited ones.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class JSChainedTypeOperationBase extends JSCacheableTypeOperation {
  @NotNull
  private final JSTypeOperation myPrev;

  public JSChainedTypeOperationBase(@NotNull JSTypeOperation prev) {
    myPrev = prev;
  }

  @NotNull
  @Override
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    return myPrev.inferTypeDecorators(context);
  }

  @Override
  @NotNull
  protected final JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Chained predecessors go through the loop, so only the root's apply is called and the
    // intermediate steps run through applyForPrevType; otherwise the single predecessor is applied
    // directly.
    if (myPrev instanceof JSChainedTypeOperationBase) {
      return applyForPrevWithOwnStack(context, type);
    } else {
      return applyForPrevType(context, myPrev.apply(context, type));
    }
  }

  @NotNull
  private JSType applyForPrevWithOwnStack(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Walk the chain iteratively, collecting operations to apply (decorator operations are skipped)
    List<JSChainedTypeOperationBase> stack = null;
    JSTypeOperation op = myPrev;
    while (op instanceof JSChainedTypeOperationBase) {
      JSChainedTypeOperationBase chainedOp = (JSChainedTypeOperationBase) op;
      op = chainedOp.myPrev;
      // Decorators operations are stepped over: the walk goes on past them, but their
      // applyForPrevType is never called on this path.
      if (chainedOp instanceof JSDecoratorsOperation) continue;

      if (stack == null) stack = new ArrayList<>();
      stack.add(chainedOp);
    }

    JSType result = op.apply(context, type);
    if (stack != null) {
      result = iterateForStack(context, stack, result);
    }

    return applyForPrevType(context, result);
  }

  @NotNull
  private static JSType iterateForStack(@NotNull JSApplyTypeOperationContext context,
                                        @NotNull List<JSChainedTypeOperationBase> stack,
                                        @NotNull JSType next) {
    // The list runs from the nearest to the farthest predecessor, so it is read backwards. For
    // this(B(C(root))) it holds [B, C]: root is applied, then C, then B, and the caller finishes
    // with this.
    for (int i = stack.size() - 1; i >= 0; i--) {
      JSChainedTypeOperationBase staked = stack.get(i);
      next = staked.applyForPrevType(context, next);
    }
    return next;
  }

  @NotNull
  protected abstract JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType result);

  @NotNull
  public final JSTypeOperation getPrev() {
    return myPrev;
  }

  @Override
  public String toString() {
    return getName() + "(" + myPrev + ")";
  }

  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> mergeSimilarDecorators(@NotNull Set<JSDecoratedType.TypeDecoration> newDecorators,
                                                                       @NotNull Set<JSDecoratedType.TypeDecoration> oldDecorators) {
    // An empty side gives nothing to merge or conflict with, so the new set wins as is.
    if (newDecorators.isEmpty() || oldDecorators.isEmpty()) return newDecorators;

    // When one set satisfies hasNotNulls and the other contains a member of
    // NULL_UNDEFINED_ALL_STRICT, the two contradict, and the old decorators are kept unchanged.
    if (isAlwaysFalseCondition(newDecorators, oldDecorators)) return oldDecorators;

    return overrideAndMergeDecorators(newDecorators, oldDecorators);
  }

  private static boolean isAlwaysFalseCondition(@NotNull Set<JSDecoratedType.TypeDecoration> newDecorators,
                                   @NotNull Set<JSDecoratedType.TypeDecoration> oldDecorators) {
    if (hasNotNulls(newDecorators)) {
      return ContainerUtil.exists(oldDecorators, JSTypeGuardChecker.NULL_UNDEFINED_ALL_STRICT::contains);
    } else if (hasNotNulls(oldDecorators)) {
      return ContainerUtil.exists(newDecorators, JSTypeGuardChecker.NULL_UNDEFINED_ALL_STRICT::contains);
    }

    return false;
  }

  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> overrideAndMergeDecorators(@NotNull Set<JSDecoratedType.TypeDecoration> newDecorators,
                                                                           @NotNull Set<JSDecoratedType.TypeDecoration> oldDecorators) {
    if (newDecorators.isEmpty() || oldDecorators.isEmpty()) return newDecorators;

    // New not-null decorators drop old members of NULL_UNDEFINED_ALL, new null decorators drop old
    // members of NOTNULL_UNDEFINED_PRIMITIVE, and anything else leaves the old set whole.
    if (hasNotNulls(newDecorators)) {
      oldDecorators = excludeDecorators(oldDecorators, false);

    } else if (hasNulls(newDecorators)) {
      oldDecorators = excludeDecorators(oldDecorators, true);
    }

    if (oldDecorators.isEmpty()) {
      // newDecorators is not empty here, so EnumSet.copyOf cannot fail, and an EnumSet argument is
      // returned as the same object.
      EnumSet<JSDecoratedType.TypeDecoration> result = (newDecorators instanceof EnumSet)
                                                       ? (EnumSet<JSDecoratedType.TypeDecoration>)newDecorators
                                                       : EnumSet.copyOf(newDecorators);
      return result;
    }

    // Otherwise the surviving old decorators and all new ones are combined.
    return ContainerUtil.union(oldDecorators, newDecorators);
  }

  @NotNull
  private static Set<JSDecoratedType.TypeDecoration> excludeDecorators(@NotNull Collection<JSDecoratedType.TypeDecoration> prevDecorators, boolean forNotNulls) {
    // true filters out NOTNULL_UNDEFINED_PRIMITIVE members, false filters out NULL_UNDEFINED_ALL
    // members.
    Set<JSDecoratedType.TypeDecoration> toExclude = forNotNulls
                                                    ? JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE
                                                    : JSTypeGuardChecker.NULL_UNDEFINED_ALL;

    List<JSDecoratedType.TypeDecoration> result = ContainerUtil.filter(prevDecorators, el -> !toExclude.contains(el));
    // EnumSet.copyOf rejects an empty non-EnumSet collection, so an empty result becomes the
    // shared empty set.
    return result.isEmpty() ? Collections.emptySet() : EnumSet.copyOf(result);
  }
}
