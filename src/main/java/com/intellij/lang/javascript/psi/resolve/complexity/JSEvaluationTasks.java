/*
 * Factory methods that build combined evaluation tasks and flatten nesting, so a list of lists
 * becomes one list and a set of sets becomes one set. Both return the shared EMPTY list task for
 * empty input.
 */
package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSEvaluationTasks {
  public static final JSEvaluationTaskList EMPTY = new JSEvaluationTaskList(Collections.emptyList());

  public static @NotNull JSEvaluationTask fromList(@NotNull List<? extends JSEvaluationTask> elements) {
    if (elements.isEmpty()) return EMPTY;
    // A single element is returned unwrapped, so callers cannot assume the result is a
    // JSEvaluationTaskList.
    if (elements.size() == 1) return elements.get(0);

    // Inner lists are spliced in place, in order, and the result is rebuilt recursively; for
    // example, [a, List[b, c], d] becomes List[a, b, c, d].
    boolean hasListElements = ContainerUtil.exists(elements, subTask -> subTask instanceof JSEvaluationTaskList);
    if (hasListElements) {
      List<JSEvaluationTask> newElements = new ArrayList<>();
      for (final var element : elements) {
        if (element instanceof JSEvaluationTaskList list) {
          newElements.addAll(list.getTasks());
        }
        else {
          newElements.add(element);
        }
      }
      return fromList(newElements);
    }
    return new JSEvaluationTaskList(elements);
  }

  public static @NotNull JSEvaluationTask fromSet(@NotNull Collection<? extends JSEvaluationTask> elements, boolean addDepth) {
    if (elements.isEmpty()) return EMPTY;

    // A false addDepth is turned on when the tracker reports the depth limit as forced; a true
    // value is never cleared.
    if (!addDepth) {
      addDepth = JSEvaluatorComplexityTracker.isDepthLimitForced();
    }
    boolean hasSetElements = ContainerUtil.exists(elements, subTask -> subTask instanceof JSEvaluationTaskSet);
    if (hasSetElements) {
      List<JSEvaluationTask> newElements = new ArrayList<>();
      for (final var element : elements) {
        // The addDepth flags of nested sets are dropped, and only this call's flag is kept.
        if (element instanceof JSEvaluationTaskSet set) {
          newElements.addAll(set.getTasks());
        }
        else {
          newElements.add(element);
        }
      }
      return fromSet(newElements, addDepth);
    }
    return new JSEvaluationTaskSet(elements, addDepth);
  }
}
