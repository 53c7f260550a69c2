/*
 * Groups several evaluation tasks into one task that runs as a single unit through the default
 * complexity tracker. The unit can be counted one level deeper. Applying feeds every member the
 * same processor and context, in iteration order. Transforming maps each member with the leaf
 * transformer and rebuilds a set through JSEvaluationTasks.fromSet, keeping this set's depth flag.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.resolve.JSComplexityAwareRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("NullableProblems")
public final class JSEvaluationTaskSet implements JSEvaluationTask {
  private final @NotNull Collection<? extends JSEvaluationTask> myTasks;
  private final boolean myAddDepth;

  JSEvaluationTaskSet(final @NotNull Collection<? extends JSEvaluationTask> tasks, boolean addDepth) {
    // A collection of two or more tasks that is not already a LinkedHashSet is copied into one,
    // which drops tasks equal to an earlier one and keeps first-seen order; for example, a list
    // holding the same task twice becomes a one-element set. Empty and single-element collections
    // are kept as given.
    myTasks = tasks instanceof LinkedHashSet || tasks.size() <= 1 ? tasks : new LinkedHashSet<>(tasks);
    myAddDepth = addDepth;
  }

  @Override
  public void applyWithContext(final @NotNull JSTypeProcessor processor, final @NotNull JSEvaluateContext evaluateContext) {
    // The extra depth level is requested only when this set was built with addDepth.
    final int depth = myAddDepth ? 1 : 0;
    JSNamedEvaluationTask<Void> task = new JSNamedEvaluationTask<>(true) {
      @Override
      public Void get() {
        for (final var element : myTasks) {
          element.applyWithContext(processor, evaluateContext);
        }
        return null;
      }

      @Override
      public String toString() {
        return "Applying " + JSEvaluationTaskSet.this;
      }
    };
    // The result is discarded because get returns null; the work happens through the calls on the
    // processor.
    JSEvaluatorComplexityTracker.getDefaultInstance().runTask(depth, task);
  }

  @Override
  public @NotNull JSEvaluationTask transform(@NotNull Function<? super JSEvaluationResultElement, ? extends @NotNull JSEvaluationTask> leafTransformer) {
    final int depth = myAddDepth ? 1 : 0;
    JSNamedEvaluationTask<List<JSEvaluationTask>> task = new JSNamedEvaluationTask<>(true) {
      @Override
      public List<JSEvaluationTask> get() {
        return ContainerUtil.map(myTasks, element -> element.transform(leafTransformer));
      }

      @Override
      public String toString() {
        return "Transforming " + JSEvaluationTaskSet.this;
      }
    };
    final JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<List<JSEvaluationTask>> value = JSEvaluatorComplexityTracker
      .getDefaultInstance().runTask(depth, task);

    // If the tracker returns null, or a value holding a null list, the result is EMPTY rather than
    // a set. Otherwise the transformed members go through fromSet, which flattens any nested sets.
    List<JSEvaluationTask> newElements = value != null ? value.getValue() : null;
    JSEvaluationTask task1 = newElements != null ? JSEvaluationTasks.fromSet(newElements, myAddDepth) : JSEvaluationTasks.EMPTY;
    return task1;
  }

  @NotNull Collection<? extends JSEvaluationTask> getTasks() {
    return myTasks;
  }

  @Override
  public String toString() {
    return "JSEvaluationTaskSet[" + myTasks.size() + "]";
  }
}
