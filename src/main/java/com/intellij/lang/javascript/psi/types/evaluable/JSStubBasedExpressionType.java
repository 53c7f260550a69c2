/*
 * Stands for the type of an expression with a stub, keeping nothing but its source element and
 * evaluating the expression's PSI-based type on demand. The reading constructor reads nothing from
 * the stream, so the type is rebuilt from its source alone, and copying with a new source likewise
 * carries only the source. Instances come from forExpression, and two instances are equivalent
 * exactly when their source elements are equal, with the hash taken from the source to match.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of an expression that has a stub, such as a class expression or an object literal: it is evaluated from
 * that expression when needed.
 */
public final class JSStubBasedExpressionType extends JSEvaluableOnlyTypeBase {
  private JSStubBasedExpressionType(@NotNull PsiElement expression) {
    super(expression);
  }

  private JSStubBasedExpressionType(@NotNull JSTypeSource source) {
    super(source);
  }

  public JSStubBasedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Consumes nothing from the stream; all the type needs is in the source.
    super(source);
  }

  public static @NotNull JSStubBasedExpressionType forExpression(@NotNull StubBasedPsiElement<?> expression) {
    return new JSStubBasedExpressionType(expression);
  }

  public @Nullable JSExpression findAssociatedExpression() {
    PsiElement element = getSourceElement();
    // Null when there is no source element or it is not an expression, which makes evaluate return
    // the empty task.
    return element instanceof JSExpression ? (JSExpression)element : null;
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    JSExpression expression = findAssociatedExpression();
    if (expression == null) return JSEvaluationTasks.EMPTY;
    // Delegates to the PSI-based type of the expression, evaluated in the same context.
    return JSCodeBasedTypeFactory.getPsiBasedType(expression, evaluateContext).evaluate(evaluateContext);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSStubBasedExpressionType(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    return getSourceHashCode();
  }
}
