package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.ecmascript6.types.OverloadStrictness;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sink of a reference resolve. It sorts what it gets into complete results (declarations of the name), partial
 * ones (definitions that only assign the name, implicit elements of minor importance) and candidates (found, but
 * with a problem such as being inaccessible). The results of a resolve are the complete ones if there are any, else
 * the candidates, else the partial ones.
 */
public class ResolveResultSink extends ResultSink {
  /**
   * Bounds the re-export chains followed; a chain deeper than this, including a cycle through
   * several specifiers, adds nothing from that branch.
   */
  private static final int MAX_SPECIFIER_DEPTH = 10;

  private final @NotNull String myName;
  private final boolean myNeedsAllVariants;
  private final boolean myIncompleteCode;

  private final List<ResolveResult> myCompleteResults = new ArrayList<>();
  private final List<ResolveResult> myPartialResults = new ArrayList<>();
  private final List<JSResolveResult> myCandidateResults = new ArrayList<>();

  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name) {
    this(place, name, false);
  }

  /**
   * @param needsAllVariants whether all declarations are collected, or the walk stops at the first complete one
   */
  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name, boolean needsAllVariants) {
    this(place, name, needsAllVariants, false);
  }

  /**
   * @param incompleteCode whether the code is being typed, so that candidates with problems count as results too
   */
  public ResolveResultSink(@Nullable PsiElement place, @NotNull String name, boolean needsAllVariants, boolean incompleteCode) {
    super(place);
    myName = name;
    myNeedsAllVariants = needsAllVariants;
    myIncompleteCode = incompleteCode;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public boolean isIncompleteCode() {
    return myIncompleteCode;
  }

  @Override
  public boolean addResult(@Nullable PsiElement element, @Nullable ResolveState state, @Nullable PsiElement placeTopParent) {
    // A null element is ignored and the walk goes on.
    if (element == null) return true;
    super.addResult(element, state, placeTopParent);
    JSTypeSubstitutor substitutor = state == null ? null : state.get(JSResolveResult.GENERICS);
    ResolveResult result = new JSResolveResult(element, null, null, substitutor);
    if (isPartialMatch(element)) {
      myPartialResults.add(result);
      // A partial match never stops the walk, since a complete one may still follow.
      return true;
    }
    myCompleteResults.add(result);
    // Stops the walk after the first complete result unless all variants are wanted.
    return myNeedsAllVariants;
  }

  /**
   * Adds a declaration that is a result only if no complete one is found, such as a type in a value position.
   */
  public boolean addPartialResult(@NotNull PsiElement element, @Nullable ResolveState state) {
    super.addResult(element, state, null);
    myPartialResults.add(new JSResolveResult(element, null, null, state == null ? null : state.get(JSResolveResult.GENERICS)));
    // Always lets the walk go on.
    return true;
  }

  private static boolean isPartialMatch(@NotNull PsiElement element) {
    // && binds tighter than ||: every definition expression is partial, an implicit element only
    // when of minor importance.
    return element instanceof JSDefinitionExpression ||
           element instanceof JSImplicitElement && ((JSImplicitElement)element).hasMinorImportance();
  }

  @Override
  public void addCandidateResult(PsiElement element, boolean validResult, JSResolveResult.ProblemKind kind) {
    if (element == null) return;
    // A valid candidate is stored with no problem kind; the kind is kept only for an invalid one.
    myCandidateResults.add(new JSResolveResult(element, null, validResult ? null : kind));
  }

  /**
   * The first declaration of the name found, if any.
   */
  public @Nullable PsiElement getCompleteResult() {
    return myCompleteResults.isEmpty() ? null : myCompleteResults.get(0).getElement();
  }

  /**
   * The first element found with a problem, if any.
   */
  public @Nullable JSResolveResult getCandidateResult() {
    return myCandidateResults.isEmpty() ? null : myCandidateResults.get(0);
  }

  public ResolveResult @NotNull [] getResultsAsResolveResults() {
    if (!myCompleteResults.isEmpty()) {
      // The candidates go after the complete results, so the first element is still a declaration.
      if (myIncompleteCode && !myCandidateResults.isEmpty()) {
        List<ResolveResult> all = new ArrayList<>(myCompleteResults);
        all.addAll(myCandidateResults);
        return all.toArray(ResolveResult.EMPTY_ARRAY);
      }
      return myCompleteResults.toArray(ResolveResult.EMPTY_ARRAY);
    }
    // Candidates outrank partial results; the partial ones are the last resort and may be empty.
    if (!myCandidateResults.isEmpty()) return myCandidateResults.toArray(ResolveResult.EMPTY_ARRAY);
    return myPartialResults.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * A resolve result on its way to type evaluation, kept as found so that overloads can still be chosen by the
   * call.
   */
  public static final class JSResolveResultForSymbolProcessor {
    private final @NotNull ResolveResult myResolveResult;

    public JSResolveResultForSymbolProcessor(@NotNull ResolveResult resolveResult) {
      myResolveResult = resolveResult;
    }

    public @NotNull ResolveResult getResolveResult() {
      return myResolveResult;
    }

    @Override
    public String toString() {
      return "JSResolveResultForSymbolProcessor{" + myResolveResult + "}";
    }
  }

  /**
   * The results whose functions can take the arguments of the call, by count. Results that are not functions are
   * kept; if no function fits, all results are kept.
   */
  public static @NotNull List<JSResolveResultForSymbolProcessor> filterOverloads(@NotNull List<JSResolveResultForSymbolProcessor> results,
                                                                                 @Nullable JSCallItem callItem,
                                                                                 @Nullable PsiElement place,
                                                                                 @NotNull OverloadStrictness strictness) {
    // There is nothing to choose with one result, with no call, or when overloads are not
    // resolved.
    if (strictness == OverloadStrictness.NO_RESOLVE || results.size() <= 1 || callItem == null) return results;
    PsiElement context = callItem.getPsiContext();
    // The argument count is known only from a call-like expression.
    if (!(context instanceof JSCallLikeExpression)) return results;
    int argumentCount = ((JSCallLikeExpression)context).getArguments().length;
    List<JSResolveResultForSymbolProcessor> filtered = new ArrayList<>();
    boolean anyFunction = false;
    for (JSResolveResultForSymbolProcessor result : results) {
      PsiElement element = result.getResolveResult().getElement();
      if (element instanceof JSFunctionItem) {
        anyFunction = true;
        if (acceptsArgumentCount((JSFunctionItem)element, argumentCount)) filtered.add(result);
      }
      else {
        filtered.add(result);
      }
    }
    // The input list itself comes back when nothing was a function or no function takes this
    // count, so filtering never leaves an empty list.
    if (!anyFunction || filtered.isEmpty()) return results;
    return filtered;
  }

  /**
   * E.g. (a, b?) takes 1 or 2 arguments; (a, ...rest) takes 1 or more. A rest parameter is never
   * counted as required.
   */
  private static boolean acceptsArgumentCount(@NotNull JSFunctionItem function, int argumentCount) {
    int required = 0;
    int max = 0;
    for (JSParameterItem parameter : function.getParameters()) {
      if (parameter.isRest()) {
        max = Integer.MAX_VALUE;
        continue;
      }
      // Once a rest parameter has set max to Integer.MAX_VALUE it stays there; an increment would
      // overflow to a negative bound.
      if (max != Integer.MAX_VALUE) max++;
      if (!parameter.isOptional()) required++;
    }
    return required <= argumentCount && argumentCount <= max;
  }

  /**
   * What an import or export specifier stands for, following re-exports; null when the element is not a
   * specifier or resolves to nothing. With a call, the overloads that can take its arguments are kept.
   */
  public static @Nullable List<JSResolveResultForSymbolProcessor> resolveImportExportSpecifier(@NotNull PsiElement element,
                                                                                              @Nullable JSCallItem callItem,
                                                                                              @Nullable PsiElement place,
                                                                                              int depth) {
    if (!(element instanceof ES6ImportExportSpecifier) || depth > MAX_SPECIFIER_DEPTH) return null;
    ResolveResult[] resolved = ((ES6ImportExportSpecifier)element).multiResolve(false);
    if (resolved.length == 0) return null;
    List<JSResolveResultForSymbolProcessor> results = new ArrayList<>();
    for (ResolveResult result : resolved) {
      PsiElement target = result.getElement();
      if (target == null) continue;
      // A specifier that resolves to itself is kept as a result rather than followed.
      if (target instanceof ES6ImportExportSpecifier && target != element) {
        List<JSResolveResultForSymbolProcessor> nested = resolveImportExportSpecifier(target, callItem, place, depth + 1);
        // A nested chain that resolves to nothing adds nothing; the whole lookup is null only when
        // no target is left.
        if (nested != null) results.addAll(nested);
      }
      else {
        results.add(new JSResolveResultForSymbolProcessor(result));
      }
    }
    if (results.isEmpty()) return null;
    // Without a call the list is unmodifiable; filterOverloads may hand back this same modifiable
    // list.
    return callItem == null ? Collections.unmodifiableList(results) : filterOverloads(results, callItem, place, OverloadStrictness.UNIQUE);
  }
}
