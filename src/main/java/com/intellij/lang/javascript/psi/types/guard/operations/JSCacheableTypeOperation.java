/*
 * Memoizes type operations through the context: the final apply and inferTypeDecorators methods
 * return a cached value when present. On a miss they compute through the abstract hook and store
 * the result. Before caching, a decoration set that mixes null/undefined markers with not-null
 * markers is collapsed to empty.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class JSCacheableTypeOperation implements JSTypeOperation {

  @Override
  public final @NotNull JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Lets a cancelled analysis stop before any lookup or computation.
    ProgressManager.checkCanceled();
    JSType cachedValue = context.getCachedResult(this, type);
    if (cachedValue != null) {
      return cachedValue;
    }
    JSType result = applyWithoutCache(context, type);

    context.putCacheResult(this, type, result);

    return result;
  }

  protected abstract @NotNull JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type);

  @Override
  public final @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    Set<JSDecoratedType.TypeDecoration> cached = context.getCachedValue(this);

    if (cached != null) {
      return cached;
    }
    Set<JSDecoratedType.TypeDecoration> decorations = inferTypeDecoratorsImpl(context);
    // Conflicting nullability markers cancel out, for example a null marker alongside a not-null
    // one yields an empty set.
    if (decorations.size() > 1 && hasNulls(decorations) && hasNotNulls(decorations)) {
      decorations = Collections.emptySet();
    }
    // The collapsed set is what gets cached, so later calls see the same empty result.
    context.putCachedValue(this, decorations);

    return decorations;
  }

  protected abstract @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context);

  @Override
  public String toString() {
    return getName();
  }

  protected static boolean hasNulls(final @NotNull Set<JSDecoratedType.TypeDecoration> newDecorators) {
    return ContainerUtil.exists(newDecorators, JSTypeGuardChecker.NULL_UNDEFINED_ALL::contains);
  }

  protected static boolean hasNotNulls(final @NotNull Set<JSDecoratedType.TypeDecoration> oldDecorators) {
    return ContainerUtil.exists(oldDecorators, JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE::contains);
  }
}
