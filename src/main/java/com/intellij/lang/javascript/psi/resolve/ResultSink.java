/*
 * Collects resolve results in order, recording next to each one the nesting level current when it
 * was added, and detects the dialect of the place once at construction. ResolveProcessor raises
 * and restores that level around inherited classes, so results found there can be told apart from
 * direct ones. Most other hooks are permissive defaults for subclasses to override.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.SmartList;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ResultSink {
  protected int myCurrentNestingLevel = 0;
  /**
   * Parallel to myResults: entry i is the nesting level at which result i was added.
   */
  private final IntList myNestingLevels = new IntArrayList();
  private final @Nullable DialectOptionHolder myHolder;

  public final @Nullable PsiElement place;

  public ResultSink(@Nullable PsiElement _place) {
    place = _place;
    // With no place there is no dialect, so isActionScript and isTypeScript both return false.
    myHolder = place == null ? null : DialectDetector.dialectOfElement(place);
  }

  public boolean isActionScript() {
    return myHolder != null && myHolder.isECMA4;
  }

  public boolean isTypeScript() {
    return myHolder != null && myHolder.isTypeScript;
  }

  public abstract @Nullable String getName();

  public @Nullable PsiElement getResult() {
    // The most recently added result wins; the list exists only after a first add, so when
    // non-null it is never empty.
    return (myResults != null) ? myResults.get(myResults.size() - 1) : null;
  }

  public @Nullable List<PsiElement> getResults() {
    return myResults;
  }

  public int getResultCount() {
    return myResults != null ? myResults.size() : 0;
  }

  protected @Nullable List<PsiElement> myResults;

  public boolean addResult(@Nullable PsiElement element, @Nullable ResolveState state, @Nullable PsiElement placeTopParent) {
    // Null elements are stored and counted like any other result.
    if (myResults == null) myResults = new SmartList<>();
    myResults.add(element);
    myNestingLevels.add(myCurrentNestingLevel);
    return true;
  }

  /**
   * The implicit "arguments" variable gets -1, ranking below any recorded level. A JSProperty gets
   * the maximum over all recorded levels, e.g. levels [0, 2, 1] give 2, and because that check
   * runs last it would override the -1.
   */
  protected int getNestingLevelForResultElement(PsiElement namedElement, int indexInResults) {
    int nestingLevel = myNestingLevels.getInt(indexInResults);
    if ((namedElement instanceof ImplicitJSVariableImpl && "arguments".equals(((ImplicitJSVariableImpl)namedElement).getName()))) {
      nestingLevel = -1;
    }
    if (namedElement instanceof JSProperty) {
      int max = 0;
      for (int j = 0; j < myNestingLevels.size(); j++) {
        max = Math.max(max, myNestingLevels.getInt(j));
      }
      nestingLevel = max;
    }
    return nestingLevel;
  }

  public boolean accepts(PsiElement element) {
    return true;
  }

  public void startingParent(PsiElement element, boolean isToProcessMembers) {
  }

  public void addCandidateResult(PsiElement element, boolean validResult, JSResolveResult.ProblemKind kind) {}

  public boolean skipTopLevelItems() {
    return false;
  }

  public boolean needTopLevelClassName(String shortName) {
    return true;
  }

  public int getNestingLevel() {
    return myCurrentNestingLevel;
  }

  public void setNestingLevel(int level) {
    myCurrentNestingLevel = level;
  }
}
