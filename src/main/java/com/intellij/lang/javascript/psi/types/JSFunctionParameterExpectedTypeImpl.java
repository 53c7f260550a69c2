/*
 * Deferred type for the expected type of one argument position of a call-like expression,
 * identified by the call's text range, an index and an expected-type kind. Substitution finds the
 * element at that range again and, if it is still a call-like expression, asks
 * ExpectedTypeEvaluator for the expected type at the substitution context's location; otherwise it
 * yields any. Equivalence and hashing add index and kind to the base data, and evaluation
 * schedules no task, so the type is resolved only through substitution.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSFunctionParameterExpectedTypeImpl extends JSEvaluableTypeBase implements JSTypeWithIncompleteSubstitution, JSEvaluableOnlyType {

  /**
   * Argument position passed unchanged to ExpectedTypeEvaluator.handleFunctionCallType.
   */
  private final int myIndex;
  private final JSExpectedTypeKind myKind;

  public JSFunctionParameterExpectedTypeImpl(@NotNull JSCallLikeExpression expression, int index, @NotNull JSExpectedTypeKind kind) {
    // The call's text range is stored so that the call can be located again when the type is
    // substituted.
    this(JSTypeSourceFactory.createTypeSource(expression, true), expression.getTextRange(), index, kind);
  }

  JSFunctionParameterExpectedTypeImpl(@NotNull JSTypeSource source, @NotNull Segment range, int index, JSExpectedTypeKind kind) {
    super(source, range);
    myIndex = index;
    myKind = kind;
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    var type = substitute();
    // If substitution returns this same unresolved object, any is returned instead, so callers of
    // substituteCompletely never get the placeholder back.
    return type == this ? JSAnyType.get(getSource()) : type;
  }

  @Override
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement callExpression = findElementToProcess(myRange);
    // A missing element, or an element of another kind at the stored range, gives any instead of
    // failing.
    if (!(callExpression instanceof JSCallLikeExpression)) return JSAnyType.get(getSource());
    // The evaluation location is set from the context around the evaluator call, so the expected
    // type is computed relative to that location.
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(context.getLocation(),
        () -> ExpectedTypeEvaluator.handleFunctionCallType((JSCallLikeExpression)callExpression, myIndex, myKind));
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(super.hashCodeImpl(), myIndex, myKind);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSFunctionParameterExpectedTypeImpl other = (JSFunctionParameterExpectedTypeImpl)type;
    // Two placeholders for the same call with a different index or kind are different types,
    // matching the hash above.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myIndex == other.myIndex && myKind == other.myKind;
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSCallLikeExpression;
  }

  @Override
  protected String getPrefix() {
    // Marker prefix for this type's text form, paired with an empty postfix.
    return "#cfparam";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    var scope = getSource().getScope();
    assert scope != null;
    // Range, index and kind are kept; only the source changes.
    return new JSFunctionParameterExpectedTypeImpl(source, myRange, myIndex, myKind);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // No evaluation work is produced; the expected type comes only from substitution.
    return JSEvaluationTasks.EMPTY;
  }
}
