/*
 * Groups evaluation tasks into a sequence that applies each child in list order under the same
 * outer context. Transforming rebuilds the list child by child.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Tasks applied one after another, in order and with repetitions kept.
 */
public final class JSEvaluationTaskList implements JSEvaluationTask {
  private final @NotNull List<? extends JSEvaluationTask> myTasks;

  /**
   * Package-private, and the list is kept as given rather than copied, so the list passed in must
   * not change afterwards.
   */
  JSEvaluationTaskList(@NotNull List<? extends JSEvaluationTask> tasks) {
    myTasks = tasks;
  }

  @Override
  public void applyWithContext(@NotNull JSTypeProcessor processor, @NotNull JSEvaluateContext evaluateContext) {
    for (JSEvaluationTask task : myTasks) {
      task.applyWithContext(processor, evaluateContext);
    }
  }

  @Override
  public @NotNull JSEvaluationTask transform(@NotNull Function<? super JSEvaluationResultElement, ? extends @NotNull JSEvaluationTask> leafTransformer) {
    // Sized to the current list, since each child yields exactly one transformed task.
    List<JSEvaluationTask> transformed = new ArrayList<>(myTasks.size());
    for (JSEvaluationTask task : myTasks) {
      transformed.add(task.transform(leafTransformer));
    }
    // The rebuilt children go through JSEvaluationTasks.fromList, so that factory, not this class,
    // decides the shape of the result.
    return JSEvaluationTasks.fromList(transformed);
  }

  @NotNull List<? extends JSEvaluationTask> getTasks() {
    return myTasks;
  }

  @Override
  public String toString() {
    return "JSEvaluationTaskList[" + myTasks.size() + "]";
  }
}
