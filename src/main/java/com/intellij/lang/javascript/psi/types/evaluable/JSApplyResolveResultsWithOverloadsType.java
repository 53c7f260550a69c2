/*
 * Turns a list of symbol resolve results into an evaluation task carrying one result element per
 * result that has an element. filterOverloads first narrows the list to the overloads that match a
 * given call, using unique strictness, then builds the task the same way. Each element's type
 * comes from its property signature when that gives a type, otherwise from the PSI-based type
 * factory. The resolve result's generic substitutor is then applied to that type. Two instances of
 * this type are never treated as equivalent.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.ecmascript6.types.OverloadStrictness;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * It allows to reduce number of variants to resolve overloads.
 */
public final class JSApplyResolveResultsWithOverloadsType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {

  /**
   * Resolve results in the order they were supplied; the list is shared by copies and never
   * modified here.
   */
  private final List<ResolveResultSink.JSResolveResultForSymbolProcessor> myResults;

  public JSApplyResolveResultsWithOverloadsType(@NotNull List<ResolveResultSink.JSResolveResultForSymbolProcessor> results,
                                                @NotNull JSTypeSource source) {
    super(source);
    myResults = results;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSApplyResolveResultsWithOverloadsType(myResults, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Returning false makes any two instances non-equivalent, even ones sharing the same results
    // list.
    return false;
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    return resultsToTask(myResults, evaluateContext);
  }

  private static @NotNull JSEvaluationTask resultsToTask(@NotNull List<ResolveResultSink.JSResolveResultForSymbolProcessor> results,
                                                         @NotNull JSEvaluateContext evaluateContext) {
    // Capacity matches the result count, but results without an element are skipped, so the task
    // list may be shorter; an empty input gives a task built from an empty list.
    List<JSEvaluationTask> tasks = new ArrayList<>(results.size());
    for (ResolveResultSink.JSResolveResultForSymbolProcessor result : results) {
      ResolveResult resolveResult = result.getResolveResult();
      PsiElement element = resolveResult.getElement();
      if (element == null) continue;
      JSType type = null;
      if (element instanceof JSRecordType.PropertySignature) {
        // A property signature whose type is null falls back to the PSI-based type below.
        JSType propertyType = JSQualifiedReferenceType.getTypeFromPropertySignature((JSRecordType.PropertySignature)element);
        if (propertyType != null) type = propertyType;
      }
      if (type == null) {
        type = JSCodeBasedTypeFactory.getPsiBasedType(element, evaluateContext);
      }
      if (resolveResult instanceof JSResolveResult) {
        JSTypeSubstitutor substitutor = ((JSResolveResult)resolveResult).getTypeSubstitutor();
        // A missing or empty substitutor leaves the type unsubstituted.
        if (substitutor != null && !substitutor.isEmpty()) {
          type = JSTypeUtils.applyGenericArguments(type, substitutor);
        }
      }
      // Each element becomes a separate result element, so every resolved variant contributes its
      // own type.
      tasks.add(JSEvaluationResultElement.fromType(type, evaluateContext));
    }

    return JSEvaluationTasks.fromList(tasks);
  }

  public @NotNull JSEvaluationTask filterOverloads(@NotNull JSCallItem callItem,
                                                   @NotNull PsiElement place,
                                                   @NotNull JSEvaluateContext evaluateContext) {
    // Filtering happens on the stored results before conversion, so only the surviving overloads
    // become result elements.
    List<ResolveResultSink.JSResolveResultForSymbolProcessor> filtered = ResolveResultSink.filterOverloads(myResults, callItem, place,
                                                                                                           OverloadStrictness.UNIQUE);
    return resultsToTask(filtered, evaluateContext);
  }
}
