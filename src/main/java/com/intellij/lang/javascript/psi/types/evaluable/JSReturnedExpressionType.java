/*
 * Stands for the type of one returned expression of a function: the function is the source element
 * and the expression is picked by a stored index. Evaluation lists the function's returned
 * expressions through stub-aware tree helpers, keeps only the countable ones, skips as many as the
 * index and evaluates the type of the one found. The index goes into the serialized form and,
 * together with the source element, into hashing and equivalence.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReturnedExpressionType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  /**
   * Zero-based position among countable returned expressions only, so any code producing it must
   * count with isCountableReturnedExpression as findAssociatedExpression does.
   */
  private final int myReturnedExpressionIndex;

  public JSReturnedExpressionType(int returnedExpressionIndex, @NotNull JSTypeSource source) {
    super(source);
    this.myReturnedExpressionIndex = returnedExpressionIndex;
  }

  public JSReturnedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the single int that serialize writes after the base data.
    this.myReturnedExpressionIndex = JSTypeSerializer.readInt(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeInt(myReturnedExpressionIndex, outputStream);
  }

  @Override
  protected int hashCodeImpl() {
    // Uses the same two parts as isEquivalentToWithSameClass, so equivalent instances hash alike.
    return Objects.hash(getSourceElement(), myReturnedExpressionIndex);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return Objects.equals(getSourceElement(), type.getSourceElement()) &&
           myReturnedExpressionIndex == ((JSReturnedExpressionType)type).myReturnedExpressionIndex;
  }

  @Override
  protected @NotNull JSReturnedExpressionType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSReturnedExpressionType(this.myReturnedExpressionIndex, source);
  }

  public @Nullable JSExpression findAssociatedExpression() {
    PsiElement f = getSourceElement();
    // A source element that is not a function is logged as an error with its class name, or null,
    // and yields no expression, so evaluate returns an empty task.
    if (!(f instanceof JSFunction)) {
      String className = f == null ? null : f.getClass().getSimpleName();
      Logger.getInstance(JSReturnedExpressionType.class).error("Expected function, was " + className);
      return null;
    }

    // Example: returns a, b and c with b not countable leave a and c; index 1 skips a and gives c,
    // while index 2 or more finds nothing and gives null.
    return JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunction)f)
      .stream()
      .filter(JSReturnedExpressionType::isCountableReturnedExpression)
      .skip(myReturnedExpressionIndex)
      .findFirst()
      .orElse(null);
  }

  public static boolean isCountableReturnedExpression(@NotNull JSExpression returnedExpression) {
    PsiElement context = returnedExpression.getContext();
    // A parenthesized returned expression is judged by its nearest ancestor that is not a
    // parenthesis, so return (x) counts like return x.
    if (context instanceof JSParenthesizedExpression) {
      context = JSUtils.getParentSkipParentheses(context);
    }
    // Countable only when the expression and that context are both stub-based and the context is a
    // return statement or a function expression, as for an expression body.
    return JSStubBasedPsiTreeUtil.isStubBased(returnedExpression) &&
           (context instanceof JSReturnStatement || context instanceof JSFunctionExpression) &&
           JSStubBasedPsiTreeUtil.isStubBased(context);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    JSExpression expression = findAssociatedExpression();

    // A missing expression gives an empty task rather than an error.
    return expression != null
           ? JSEvaluationResultElement.fromType(getTypeFromResolvedElement(expression, evaluateContext), evaluateContext)
           : JSEvaluationTasks.EMPTY;
  }
}
