/*
 * Limits how deep nested evaluation tasks may go on the current thread, with a budget read from
 * the registry. runTask adds a task's own depth to the running depth, refuses the task once the
 * budget would be exceeded, and reports how deep the task's branch actually went. The first task
 * that takes depth runs under a recursion guard keyed by a fresh object. When a later nested task
 * is refused, results computed under that key are kept out of caches.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.registry.Registry;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Describes the complexity of subtask for {@link com.intellij.openapi.util.RecursionGuard}.
 * Init from {@link #getDefaultInstance()}
 */
public final class JSEvaluatorComplexityTracker {

  /**
   * Each thread gets its own tracker, so depth counters are never shared between threads.
   */
  private static final ThreadLocal<JSEvaluatorComplexityTracker> ourComplexityTracker = ThreadLocal.withInitial(JSEvaluatorComplexityTracker::new);

  private final int myAllowedDepth;
  private int myCurrentDepth;
  /**
   * Deepest level reached in the current branch, counting nested tasks and useDepth calls.
   */
  private int myMaxBranchDepth;
  private Object myKeyForCachingPrevention = null;
  private final RecursionGuard<Object> myRecursionGuard = RecursionManager.createGuard("js.evaluator.depth.tracker");

  public JSEvaluatorComplexityTracker() {
    myAllowedDepth = Registry.intValue("js.max.evaluation.depth");
    myCurrentDepth = 0;
    myMaxBranchDepth = 0;
  }

  /**
   * Runs task that is assumed to take at most {@code ownDepth} depth.
   * When a task is evaluated, tracks the greatest max-branch complexity.
   * Prevents running tasks if there is no free depth indicated in {@code ownDepth}.
   */
  @Nullable
  public <T> JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<T> runTask(int ownDepth, @NotNull Supplier<? extends @Nullable T> task) {
    // For example, with a budget of 10, a running depth of 8 and an own depth of 3, 11 exceeds 10,
    // so the task is skipped and null is returned.
    if (myCurrentDepth + ownDepth > myAllowedDepth) {
      if (myKeyForCachingPrevention != null) {
        myRecursionGuard.prohibitResultCaching(myKeyForCachingPrevention);
      }
      JSEvaluationLogger.getInstance().cachingProhibited();
      return null;
    }
    final Object key = new Object();
    // only the outermost task with a positive depth owns the caching-prevention key
    boolean keyForCachingPreventionWasSet = false;
    // A zero-depth task at depth zero takes no key, so a later refusal inside it marks nothing.
    if (myKeyForCachingPrevention == null && myCurrentDepth + ownDepth > 0) {
      myKeyForCachingPrevention = key;
      keyForCachingPreventionWasSet = true;
    }
    int depthBefore = myCurrentDepth;
    int maxBranchDepthBefore = myMaxBranchDepth;
    T value = null;
    Throwable throwable = null;
    try {
      JSEvaluationLogger.getInstance().startComplexityTrackerTask(task, depthBefore, maxBranchDepthBefore);
      myCurrentDepth += ownDepth;
      // Resetting here makes the returned complexity cover only this task's branch, not deeper
      // sibling branches run before it.
      myMaxBranchDepth = myCurrentDepth;
      value = keyForCachingPreventionWasSet ? myRecursionGuard.doPreventingRecursion(key, true, task::get) : task.get();
      // For example, entering at depth 2 with own depth 3 sets depth 5; a nested useDepth(2)
      // raises the branch maximum to 7, so the value is returned with complexity 5.
      return new JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<>(myMaxBranchDepth - depthBefore, value);
    }
    catch (Throwable t) {
      throwable = t;
      throw t;
    }
    finally {
      JSEvaluationLogger.getInstance().finishComplexityTrackerTask(task, value, myMaxBranchDepth, throwable);
      myCurrentDepth = depthBefore; // return to previous depth
      // The parent keeps the deeper of this branch and the earlier siblings.
      myMaxBranchDepth = Math.max(myMaxBranchDepth, maxBranchDepthBefore);
      if (keyForCachingPreventionWasSet) {
        myKeyForCachingPrevention = null;
      }
    }
  }

  public int getAvailableDepth() {
    return myAllowedDepth - myCurrentDepth;
  }

  public void useDepth(int depth) {
    // Records a depth reached without starting a task; the current depth stays unchanged.
    if (depth < 0 || myCurrentDepth + depth > myAllowedDepth) throw new IllegalArgumentException("depth: " + depth);
    myMaxBranchDepth = Math.max(myMaxBranchDepth, myCurrentDepth + depth);
  }

  @TestOnly
  public static void assertOnRecursionPrevention(@NotNull Disposable disposable) {
    // Stays set until the given disposable is disposed.
    ourAssertOnPrevention = true;
    Disposer.register(disposable, new Disposable() {
      @Override
      public void dispose() {
        ourAssertOnPrevention = false;
      }
    });
  }

  private static boolean ourAssertOnPrevention = false;

  @TestOnly
  public static boolean isAssertOnPrevention() {
    return ourAssertOnPrevention;
  }

  @NotNull
  public static JSEvaluatorComplexityTracker getDefaultInstance() {
    final JSEvaluatorComplexityTracker tracker = ourComplexityTracker.get();
    if (tracker == null) throw new IllegalStateException();
    return tracker;
  }

  public static boolean isDepthLimitForced() {
    return Registry.is("js.max.evaluation.depth.forced");
  }
}
