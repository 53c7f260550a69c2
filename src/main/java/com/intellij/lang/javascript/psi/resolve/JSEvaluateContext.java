/*
 * An immutable value passed through type evaluation. Every with-method returns this instance when
 * the requested value is already present, compared by reference or by boolean, and a copy
 * otherwise. The public constructors start strict, with AST access allowed, no processed
 * expression, no this type, no source, and the CONTEXTUAL expected-type kind; only contextual
 * overload evaluation can be chosen. copy carries over the target file and the expected-type kind,
 * and no method here changes either.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one type evaluation: the file it is made for, whether its result is strict, the expression being
 * evaluated, the type {@code this} stands for, and whether the syntax tree of other files may be read.
 * Immutable: the {@code with...} methods return changed copies.
 */
public final class JSEvaluateContext {
  /**
   * The file the evaluation is made for; types are expanded as seen from it.
   */
  public final @Nullable PsiFile targetFile;
  /**
   * Strictness can only be lowered: withCombinedStrictness and combineWith both AND it with the
   * other value.
   */
  private final boolean myStrict;
  private final boolean myContextualOverloadEvaluation;
  /**
   * Once set, no method here clears it, and combineWith ORs it with the other context's ban.
   */
  private final boolean myAstAccessForbidden;
  private final @Nullable JSReferenceExpression myProcessedExpression;
  private final @Nullable JSType myThisContext;
  private final @Nullable PsiElement mySource;
  private final @NotNull JSExpectedTypeKind myContextualExpectedTypeKind;

  public JSEvaluateContext(@Nullable PsiFile targetFile) {
    this(targetFile, false);
  }

  public JSEvaluateContext(@Nullable PsiFile targetFile, boolean contextualOverloadEvaluation) {
    this(targetFile, true, contextualOverloadEvaluation, false, null, null, null, JSExpectedTypeKind.CONTEXTUAL);
  }

  private JSEvaluateContext(@Nullable PsiFile targetFile,
                            boolean strict,
                            boolean contextualOverloadEvaluation,
                            boolean astAccessForbidden,
                            @Nullable JSReferenceExpression processedExpression,
                            @Nullable JSType thisContext,
                            @Nullable PsiElement source,
                            @NotNull JSExpectedTypeKind contextualExpectedTypeKind) {
    this.targetFile = targetFile;
    myStrict = strict;
    myContextualOverloadEvaluation = contextualOverloadEvaluation;
    myAstAccessForbidden = astAccessForbidden;
    myProcessedExpression = processedExpression;
    myThisContext = thisContext;
    mySource = source;
    myContextualExpectedTypeKind = contextualExpectedTypeKind;
  }

  private @NotNull JSEvaluateContext copy(boolean strict,
                                          boolean contextualOverloadEvaluation,
                                          boolean astAccessForbidden,
                                          @Nullable JSReferenceExpression processedExpression,
                                          @Nullable JSType thisContext,
                                          @Nullable PsiElement source) {
    // The target file and the expected-type kind always come from this instance.
    return new JSEvaluateContext(targetFile, strict, contextualOverloadEvaluation, astAccessForbidden, processedExpression,
                                 thisContext, source, myContextualExpectedTypeKind);
  }

  /**
   * Whether the types found keep the strictness of their sources; a non-strict evaluation relaxes them.
   */
  public boolean isStrict() {
    return myStrict;
  }

  public @NotNull JSEvaluateContext withCombinedStrictness(boolean strict) {
    // For example, a strict context given false combines to false and is copied. A non-strict
    // context given true stays false and returns itself.
    boolean combined = myStrict && strict;
    return combined == myStrict ? this : copy(combined, myContextualOverloadEvaluation, myAstAccessForbidden, myProcessedExpression,
                                              myThisContext, mySource);
  }

  /**
   * This context with what another one found out along the way: its strictness, the type of {@code this} and its source.
   */
  public @NotNull JSEvaluateContext combineWith(@NotNull JSEvaluateContext other) {
    // Combining a context with itself changes nothing, so it is returned as is.
    if (other == this) return this;
    // The other context's this type and source win when they are set; otherwise this context's
    // values are kept. The processed expression is always this context's own.
    JSType thisContext = other.myThisContext != null ? other.myThisContext : myThisContext;
    // Contextual overload evaluation and the AST ban are ORed, so either context can switch them
    // on.
    return copy(myStrict && other.myStrict, myContextualOverloadEvaluation || other.myContextualOverloadEvaluation,
                myAstAccessForbidden || other.myAstAccessForbidden, myProcessedExpression, thisContext,
                other.mySource != null ? other.mySource : mySource);
  }

  public @Nullable JSReferenceExpression getProcessedExpression() {
    return myProcessedExpression;
  }

  public @NotNull JSEvaluateContext withProcessedExpression(@Nullable JSReferenceExpression expression) {
    // Compares by reference, so a distinct but equal expression still produces a copy.
    return expression == myProcessedExpression ? this : copy(myStrict, myContextualOverloadEvaluation, myAstAccessForbidden, expression,
                                                             myThisContext, mySource);
  }

  public @Nullable JSType getThisContext() {
    return myThisContext;
  }

  public @NotNull JSEvaluateContext withThisContext(@Nullable JSType thisContext) {
    return thisContext == myThisContext ? this : copy(myStrict, myContextualOverloadEvaluation, myAstAccessForbidden,
                                                      myProcessedExpression, thisContext, mySource);
  }

  /**
   * The element whose type is evaluated.
   */
  public @Nullable PsiElement getSource() {
    return mySource;
  }

  public @NotNull JSEvaluateContext withSource(@Nullable PsiElement source) {
    return source == mySource ? this : copy(myStrict, myContextualOverloadEvaluation, myAstAccessForbidden, myProcessedExpression,
                                            myThisContext, source);
  }

  /**
   * Whether contextual types of overloaded calls are evaluated for each overload.
   */
  public boolean isContextualOverloadEvaluation() {
    return myContextualOverloadEvaluation;
  }

  public @NotNull JSEvaluateContext withContextualOverloadEvaluation(boolean contextualOverloadEvaluation) {
    return contextualOverloadEvaluation == myContextualOverloadEvaluation
           ? this
           : copy(myStrict, contextualOverloadEvaluation, myAstAccessForbidden, myProcessedExpression, myThisContext, mySource);
  }

  public @NotNull JSEvaluateContext withAstAccessForbidden() {
    // Calling this again on a context that already forbids access returns the same instance.
    return myAstAccessForbidden ? this : copy(myStrict, myContextualOverloadEvaluation, true, myProcessedExpression, myThisContext, mySource);
  }

  public @NotNull JSExpectedTypeKind getContextualExpectedTypeKind() {
    return myContextualExpectedTypeKind;
  }

  /**
   * Whether the syntax tree of the element may be read: always in the target file, elsewhere unless forbidden.
   */
  public boolean isAstAccessAllowed(@Nullable PsiElement element) {
    return isAstAccessAllowed(element, false);
  }

  /**
   * @param onlyTargetFile whether reading is allowed in the target file only
   */
  public boolean isAstAccessAllowed(@Nullable PsiElement element, boolean onlyTargetFile) {
    // A null or invalid element is never readable.
    if (element == null || !element.isValid()) return false;
    PsiFile file = element.getContainingFile();
    // Both sides are compared through getOriginalFile. An element without a containing file is
    // compared as null and so does not count as being in the target file.
    if (targetFile != null && Objects.equals(file != null ? file.getOriginalFile() : null, targetFile.getOriginalFile())) return true;
    // Outside the target file, or when there is no target file, reading requires that there is no
    // ban and that onlyTargetFile is false.
    return !myAstAccessForbidden && !onlyTargetFile;
  }

  public boolean isAstAccessAllowedInCurrentFile() {
    // Looks only at the ban flag, not at any file.
    return !myAstAccessForbidden;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSEvaluateContext other)) return false;
    // Compares all eight fields.
    return myStrict == other.myStrict &&
           myContextualOverloadEvaluation == other.myContextualOverloadEvaluation &&
           myAstAccessForbidden == other.myAstAccessForbidden &&
           Objects.equals(targetFile, other.targetFile) &&
           Objects.equals(myProcessedExpression, other.myProcessedExpression) &&
           Objects.equals(myThisContext, other.myThisContext) &&
           Objects.equals(mySource, other.mySource) &&
           myContextualExpectedTypeKind.equals(other.myContextualExpectedTypeKind);
  }

  @Override
  public int hashCode() {
    // Leaves out the source and the expected-type kind. Equal contexts still hash alike, because
    // equals compares those fields as well.
    return Objects.hash(targetFile, myStrict, myContextualOverloadEvaluation, myAstAccessForbidden, myProcessedExpression, myThisContext);
  }
}
