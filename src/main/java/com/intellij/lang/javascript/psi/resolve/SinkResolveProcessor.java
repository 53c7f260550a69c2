package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A resolve processor that hands every declaration of its name that is visible from the place to a result sink.
 * Declarations that match the name but are not accessible go to the sink as candidates with the problem found.
 */
public class SinkResolveProcessor<T extends ResultSink> extends ResolveProcessor implements JSSinkResolveProcessor, JSCandidateResultProcessor {
  private final @NotNull T myResultSink;
  private boolean myEncounteredAnyTypeAccess;

  public SinkResolveProcessor(@NotNull T resultSink) {
    this(resultSink.getName(), resultSink.place, resultSink);
  }

  public SinkResolveProcessor(@Nullable String name, @NotNull T resultSink) {
    this(name, resultSink.place, resultSink);
  }

  public SinkResolveProcessor(@Nullable String name, @Nullable PsiElement place, @NotNull T resultSink) {
    super(name, place);
    myResultSink = resultSink;
  }

  @Override
  public @NotNull T getResultSink() {
    return myResultSink;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // Every rejection returns true, so a non-matching element never stops the walk; a null name
    // matches every element.
    if (myName != null && !myName.equals(ResolveProcessor.getName(element))) return true;
    if (!myResultSink.accepts(element)) return true;
    if (!accessibilityProcessingHandler.accepts(element, this)) return true;
    return executeAcceptedElement(element, state);
  }

  /**
   * Hands an element that passed all checks to the sink; false stops the walk.
   */
  protected boolean executeAcceptedElement(@NotNull PsiElement element, @NotNull ResolveState state) {
    return myResultSink.addResult(element, state, getPlaceTopParent());
  }

  public boolean addResult(@NotNull PsiElement element) {
    // Skips the name, sink and accessibility checks of execute.
    return myResultSink.addResult(element, ResolveState.initial(), getPlaceTopParent());
  }

  /**
   * The outermost reference of the qualified chain the place is in.
   */
  public @Nullable PsiElement getPlaceTopParent() {
    // null when the processor has no place.
    return place == null ? null : JSResolveUtil.getTopReferenceParent(place);
  }

  /**
   * Records an element that matches the name but is not a plain result, with the problem it has, if any.
   */
  public void addPossibleCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind) {
    // A candidate with no problem counts as a valid result.
    myResultSink.addCandidateResult(element, problemKind == null, problemKind);
  }

  @Override
  public void executeCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind) {
    addPossibleCandidateResult(element, problemKind);
  }

  @Override
  public @Nullable List<PsiElement> getResults() {
    return myResultSink.getResults();
  }

  public @Nullable PsiElement getResult() {
    return myResultSink.getResult();
  }

  public ResolveResult @NotNull [] getResultsAsResolveResults() {
    // A ResolveResultSink orders its own complete, candidate and partial results; any other sink
    // gives a plain element list.
    if (myResultSink instanceof ResolveResultSink) {
      return ((ResolveResultSink)myResultSink).getResultsAsResolveResults();
    }
    List<PsiElement> results = myResultSink.getResults();
    // A sink may return null or hold null elements; both give no results for them.
    if (results == null) return ResolveResult.EMPTY_ARRAY;
    List<PsiElement> elements = new ArrayList<>(results.size());
    for (PsiElement result : results) {
      if (result != null) elements.add(result);
    }
    return JSResolveResult.toResolveResults(elements);
  }

  @Override
  public boolean processingEncounteredAnyTypeAccess() {
    return myEncounteredAnyTypeAccess;
  }

  protected void setEncounteredAnyTypeAccess() {
    myEncounteredAnyTypeAccess = true;
  }

  @Override
  protected void startingParent(PsiElement element) {
    super.startingParent(element);
    // The sink hears of each new scope after the base processor, together with whether members are
    // being processed.
    myResultSink.startingParent(element, isToProcessMembers());
  }

  @Override
  public boolean skipTopLevelItems() {
    return myResultSink.skipTopLevelItems();
  }

  @Override
  public boolean needTopLevelClassName(String shortName) {
    return myResultSink.needTopLevelClassName(shortName);
  }
}
