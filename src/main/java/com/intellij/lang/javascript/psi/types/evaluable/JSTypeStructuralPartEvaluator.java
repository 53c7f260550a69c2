package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Template for applying a structural transformation to a type, either directly or after evaluating
 * the type it wraps.
 */
abstract class JSTypeStructuralPartEvaluator {
  /**
   * @param type            original type
   * @param evaluateContext context of evaluation
   */
  public @NotNull JSEvaluationTask evaluate(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    // Unwrapping first lets the type checks below see the underlying type rather than its wrapper.
    type = JSTypeUtils.unwrapType(type);
    List<JSEvaluationTask> tasks = new ArrayList<>();
    if (!processSpecialTypes(type, evaluateContext, tasks)) {
      // A {@code false} result ends traversal with only the tasks the hook added, possibly none.
      return JSEvaluationTasks.fromList(tasks);
    }
    if (type instanceof JSReferenceExpressionType.JSApplyResolveResultsType applyType) {
      // Resolve results are mapped one by one through {@code copyOwnerType} instead of being
      // evaluated as a whole.
      return mapResolveResults(applyType, evaluateContext, tasks);
    }
    if (type instanceof JSEvaluableOnlyType evaluableType) {
      // Evaluable-only types must be evaluated first; the transformation is then applied to each
      // result lazily.
      JSEvaluationTask baseTypeEvaluation = evaluableType.evaluate(evaluateContext);
      tasks.add(applyToBaseType(baseTypeEvaluation, evaluateContext));
      return JSEvaluationTasks.fromList(tasks);
    }

    // Plain types are transformed directly, each result becoming its own evaluation element.
    List<JSType> types = applyToType(type);
    tasks.addAll(ContainerUtil.map(types, t -> JSEvaluationResultElement.fromType(t, evaluateContext)));
    return JSEvaluationTasks.fromList(tasks);
  }

  @NotNull
  protected JSEvaluationTask mapResolveResults(JSReferenceExpressionType.@NotNull JSApplyResolveResultsType type,
                                               @NotNull JSEvaluateContext evaluateContext,
                                               @NotNull List<JSEvaluationTask> tasks) {
    // map each resolve result with copyOwnerType
    List<JSEvaluationResultElement> resultElements =
      type.transformResults(baseType -> copyOwnerType(baseType, evaluateContext));
    tasks.add(JSEvaluationTasks.fromSet(resultElements, type.isJavaScript()));
    return JSEvaluationTasks.fromList(tasks);
  }

  /**
   * Method allows to break traversal tree manually and decide
   * what to do with types that definitely exit by itself without resolve.
   * If this method returns {@code true}, traversal continues to next API methods.
   * If {@code false} is returned, the only {@code tasks} will be returned.
   * Implementors that add something to evaluation tasks expected to return {@code false}.
   *
   * @param type            some type
   * @param evaluateContext context when it appears
   * @param tasks           list of evaluation tasks to be modified
   */
  protected abstract boolean processSpecialTypes(@NotNull JSType type,
                                                 @NotNull JSEvaluateContext evaluateContext,
                                                 @NotNull List<JSEvaluationTask> tasks);

  protected abstract @NotNull List<JSType> applyToType(@NotNull JSType type);

  protected abstract @NotNull JSType copyOwnerType(@NotNull JSType baseType, @NotNull JSEvaluateContext evaluateContext);

  protected @NotNull JSEvaluationTask applyToBaseType(@NotNull JSEvaluationTask baseTypeTask,
                                                      @NotNull JSEvaluateContext evaluateContext) {
    return baseTypeTask.transform(element -> {
      // The element's context is merged into the outer one so nested evaluation sees both.
      JSType type = element.getTypeOrAdditionalType();
      JSEvaluateContext context = evaluateContext.combineWith(element.getEvaluateContext());
      if (element.isAdditionalType()) {
        // Additional types are transformed without re-evaluation and stay marked as additional.
        List<JSEvaluationTask> evaluationTasks =
          ContainerUtil.map(applyToType(type), t -> JSEvaluationResultElement.fromAdditionalType(t, context));
        return JSEvaluationTasks.fromList(evaluationTasks);
      }
      else {
        // Evaluated results may themselves need evaluation, so this recurses; the guard stops
        // cycles and returns null, which becomes an empty task.
        JSEvaluationTask evaluationTask = JSEvaluationRecursionGuard.compute(type, context, () -> evaluate(type, context));
        return Objects.requireNonNullElse(evaluationTask, JSEvaluationTasks.EMPTY);
      }
    });
  }
}
