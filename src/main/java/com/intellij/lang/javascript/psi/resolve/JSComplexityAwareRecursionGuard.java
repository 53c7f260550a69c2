/*
 * Wraps an IntelliJ recursion guard and adds caching that takes evaluation depth into account.
 * Each cached value stores the depth its computation used, and the cache is trusted only while the
 * current complexity tracker still has at least that much depth available. On a miss or an
 * overrun, the value is recomputed as a tracked task under recursion prevention. The result is
 * stored only when the recursion manager says nothing on the stack made the result incomplete.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.complexity.JSNamedEvaluationTask;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSComplexityAwareRecursionGuard<K> {
  private final @NotNull RecursionGuard<K> myDelegate;

  public JSComplexityAwareRecursionGuard(@NotNull @NonNls String id) {
    myDelegate = RecursionManager.createGuard(id);
  }

  public static final class JSComplexityAwareCachedValue<K> {
    private final int myDepthUsed;
    private final K myValue;

    public JSComplexityAwareCachedValue(int depthUsed, @Nullable K value) {
      // A negative depth is rejected because the depth is later charged to the tracker as a cost.
      if (depthUsed < 0) {
        throw new IllegalArgumentException("depthUsed = " + depthUsed);
      }
      myDepthUsed = depthUsed;
      myValue = value;
    }

    public @Nullable K getValue() {
      return myValue;
    }

    public int getDepthUsed() {
      return myDepthUsed;
    }
  }

  public <V> @Nullable V getCachedValue(@NotNull K place,
                                        @NotNull Supplier<@Nullable JSComplexityAwareCachedValue<V>> getValueFromCache,
                                        @NotNull Consumer<? super @NotNull JSComplexityAwareCachedValue<V>> cacheNewValue,
                                        @NotNull Function<? super K, ? extends V> provider) {
    {
      var valueFromCache = getValueFromCache.get();
      JSEvaluatorComplexityTracker complexityTracker = JSEvaluatorComplexityTracker.getDefaultInstance();
      // A cached value that needed more depth than is now available is not reused; it is
      // recomputed so the current depth limit is respected.
      if (valueFromCache == null || valueFromCache.myDepthUsed > complexityTracker.getAvailableDepth()) {
        boolean runEvaluationToTestMaxDepth = JSEvaluatorComplexityTracker.isDepthLimitForced();

        // The stack stamp is taken before the computation, so mayCacheNow can report whether
        // recursion was cut off during it. A result built under a cut-off recursion is returned
        // but not cached.
        RecursionGuard.StackStamp stamp = RecursionManager.markStack();
        var value = complexityTracker.runTask(runEvaluationToTestMaxDepth ? 1 : 0, new JSNamedEvaluationTask<V>() {
          @Override
          public V get() {
            // Returns null when place is already being computed further up the stack, per
            // RecursionGuard.
            return doPreventingRecursion(place, true, () -> provider.apply(place));
          }

          @Override
          public String toString() {
            return "Get cached value for " + JSEvaluationLogger.toPresentable(place);
          }
        });
        // A null task result is returned without caching, so a later call tries again.
        if (value == null) {
          return null;
        }
        if (stamp.mayCacheNow()) {
          cacheNewValue.accept(value);
        }
        return value.getValue();
      }
      else {
        // A cache hit still charges its recorded depth to the tracker, so complexity accounting
        // matches a real evaluation.
        complexityTracker.useDepth(valueFromCache.myDepthUsed);
        JSEvaluationLogger.getInstance().cachedValueUsed(valueFromCache.myDepthUsed, place, valueFromCache.getValue());
        return valueFromCache.myValue;
      }
    }
  }

  public <V> @Nullable V doPreventingRecursion(@NotNull K place, boolean memoize, @NotNull Computable<? extends V> computation) {
    return myDelegate.doPreventingRecursion(place, memoize, computation);
  }
}
