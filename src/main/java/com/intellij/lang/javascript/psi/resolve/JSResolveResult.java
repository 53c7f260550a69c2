/*
 * Wraps a resolved element with the import it was reached through, an optional problem kind and
 * optional generic arguments, and counts as valid exactly when no problem kind is set. The static
 * helpers turn element collections into results and back, swap elements while keeping the rest of
 * each result, and pick out the single valid element. The too-many-candidates answer is one shared
 * empty array. Equality and hashing look at the element, import and problem, but not at the
 * substitutor.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolve result of the plug-in: the element, the import it was reached through, and the problem that makes it
 * an invalid candidate, if any.
 */
public class JSResolveResult implements ResolveResult {
  /**
   * The generic arguments the element was reached with, kept in the resolve state.
   */
  public static final Key<JSTypeSubstitutor> GENERICS = Key.create("js.resolve.generics");
  /**
   * Shared across calls, so the too-many case allocates nothing; being empty, it hands no
   * candidate to the caller.
   */
  private static final ResolveResult[] TOO_MANY_CANDIDATES = new ResolveResult[0];

  /**
   * Why a candidate doesn't fit where it was found.
   */
  public enum ProblemKind {
    /**
     * Any of these constants makes isValidResult return false; only a null kind counts as valid.
     */
    ARGUMENT_TYPES_MISMATCH,
    ELEMENT_IS_NOT_ACCESSIBLE,
    PRIVATE_MEMBER_IS_NOT_ACCESSIBLE,
    PROTECTED_MEMBER_IS_NOT_ACCESSIBLE,
    PRIVATE_CONSTRUCTOR_IS_NOT_ACCESSIBLE,
    PROTECTED_CONSTRUCTOR_IS_NOT_ACCESSIBLE,
    STATIC_MEMBER_INACCESSIBLE,
    INSTANCE_MEMBER_INACCESSIBLE,
    PROPERTY_IS_READ_ONLY,
    PROPERTY_IS_WRITE_ONLY,
    ES6_EXPORT_ONLY_MEMBER,
    JS_NEED_TO_BE_EXPORTED,
    JS_DEFAULT_INSTEAD_NAMED,
    TS_NEED_TO_BE_INCLUDED_TO_CONFIG
  }

  private final @NotNull PsiElement myElement;
  private final @Nullable PsiElement myImportUsed;
  private final @Nullable ProblemKind myProblemKind;
  /**
   * Left out of equals and hashCode, so two results that differ only here are equal.
   */
  private final @Nullable JSTypeSubstitutor myTypeSubstitutor;

  public JSResolveResult(@NotNull PsiElement element) {
    this(element, null, null);
  }

  public JSResolveResult(@NotNull PsiElement element, @Nullable PsiElement importUsed, @Nullable ProblemKind problemKind) {
    this(element, importUsed, problemKind, null);
  }

  public JSResolveResult(@NotNull PsiElement element,
                         @Nullable PsiElement importUsed,
                         @Nullable ProblemKind problemKind,
                         @Nullable JSTypeSubstitutor typeSubstitutor) {
    myElement = element;
    myImportUsed = importUsed;
    myProblemKind = problemKind;
    myTypeSubstitutor = typeSubstitutor;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myProblemKind == null;
  }

  /**
   * Returns whatever import was passed to the constructor, for any dialect.
   */
  public @Nullable PsiElement getActionScriptImport() {
    return myImportUsed;
  }

  public @Nullable ProblemKind getResolveProblemKind() {
    return myProblemKind;
  }

  public @Nullable JSTypeSubstitutor getTypeSubstitutor() {
    return myTypeSubstitutor;
  }

  public static ResolveResult @NotNull [] toResolveResults(@NotNull Collection<? extends PsiElement> elements) {
    // Empty input returns the shared EMPTY_ARRAY without allocating a list.
    if (elements.isEmpty()) return ResolveResult.EMPTY_ARRAY;
    List<ResolveResult> results = new ArrayList<>(elements.size());
    for (PsiElement element : elements) {
      // Null entries are skipped, so the array can be shorter than the input: [a, null, b] gives
      // two results, each with no import or problem.
      if (element != null) results.add(new JSResolveResult(element));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  public static @NotNull List<PsiElement> toElements(ResolveResult @NotNull [] results) {
    return toElements(Arrays.asList(results), false);
  }

  public static @NotNull List<PsiElement> toElements(ResolveResult @NotNull [] results, boolean onlyValid) {
    return toElements(Arrays.asList(results), onlyValid);
  }

  public static @NotNull List<PsiElement> toElements(@NotNull Collection<? extends ResolveResult> results) {
    return toElements(results, false);
  }

  public static @NotNull List<PsiElement> toElements(@NotNull Collection<? extends ResolveResult> results, boolean onlyValid) {
    List<PsiElement> elements = new ArrayList<>(results.size());
    for (ResolveResult result : results) {
      // With onlyValid, results that carry a problem kind are skipped; null elements are dropped
      // in every case.
      if (onlyValid && !result.isValidResult()) continue;
      PsiElement element = result.getElement();
      if (element != null) elements.add(element);
    }
    return elements;
  }

  /**
   * The results with their elements replaced, each keeping its import and problem.
   */
  public static ResolveResult @NotNull [] transformElements(ResolveResult @NotNull [] results,
                                                            @NotNull Function<? super PsiElement, ? extends PsiElement> transformation) {
    ResolveResult[] transformed = new ResolveResult[results.length];
    for (int i = 0; i < results.length; i++) {
      ResolveResult result = results[i];
      PsiElement element = result.getElement();
      PsiElement newElement = element == null ? null : transformation.apply(element);
      // When the transformation returns null or the same element, the original result object is
      // reused, so no candidate is lost.
      if (newElement == null || newElement == element) {
        transformed[i] = result;
      }
      else if (result instanceof JSResolveResult jsResult) {
        // The import, problem kind and substitutor all carry over; only the element changes.
        transformed[i] = new JSResolveResult(newElement, jsResult.myImportUsed, jsResult.myProblemKind, jsResult.myTypeSubstitutor);
      }
      else {
        // Any other ResolveResult has no import or problem to copy, so the new result has no
        // problem kind and counts as valid.
        transformed[i] = new JSResolveResult(newElement);
      }
    }
    return transformed;
  }

  /**
   * The element of the only valid result, or null when there are none or several.
   */
  public static @Nullable PsiElement resolve(ResolveResult @NotNull [] results) {
    PsiElement found = null;
    for (ResolveResult result : results) {
      // Invalid results never count toward the answer or toward ambiguity.
      if (!result.isValidResult()) continue;
      // A second valid result makes the answer ambiguous: for [valid a, invalid b, valid c], the
      // loop returns null on reaching c.
      if (found != null) return null;
      found = result.getElement();
    }
    return found;
  }

  /**
   * The result given when there are too many candidates to tell them apart: none is returned.
   */
  public static ResolveResult @NotNull [] tooManyCandidatesResult() {
    return TOO_MANY_CANDIDATES;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSResolveResult other)) return false;
    // The substitutor is compared nowhere, matching hashCode, so results that differ only in
    // generics collapse in hash sets.
    return myElement.equals(other.myElement) && Objects.equals(myImportUsed, other.myImportUsed) && myProblemKind == other.myProblemKind;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement, myImportUsed, myProblemKind);
  }

  @Override
  public String toString() {
    // The problem is printed only when set, giving for example JSResolveResult{element,
    // PROPERTY_IS_READ_ONLY}.
    return "JSResolveResult{" + myElement + (myProblemKind != null ? ", " + myProblemKind : "") + "}";
  }
}
