/*
 * Wraps a stub-based expression type for an object literal as an evaluable-only type whose members
 * come from that literal. It is built from the literal itself, from a serialized stream, or from
 * an existing inner expression type plus a source. The private form backs copying, so the wrapped
 * myExpressionType is passed along rather than rebuilt. Evaluation yields no tasks, and
 * substitution goes to the inner type.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSObjectLiteralExpressionType extends JSNamespaceProviderStubBasedExpressionType implements JSPropertiesOwnerType {
  public JSObjectLiteralExpressionType(@NotNull JSObjectLiteralExpression expression) {
    super(expression);
  }

  public JSObjectLiteralExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  private JSObjectLiteralExpressionType(@NotNull JSStubBasedExpressionType expressionType, @NotNull JSTypeSource typeSource) {
    super(expressionType, typeSource);
  }

  @Override
  protected @NotNull JSObjectLiteralExpressionType copyWithNewSource(@NotNull JSTypeSource source) {
    // Reuses the current inner type unchanged and only swaps the source.
    return new JSObjectLiteralExpressionType(myExpressionType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    final JSType type = JSTypeUtils.transformTypeHierarchySafe(myExpressionType, childTransform);
    // A transform that returns the same inner instance keeps this wrapper as is, so newSource is
    // not applied in that case.
    if (type == myExpressionType) return this;

    // A transform that maps the expression type to another kind of type yields that type itself.
    if (!(type instanceof JSStubBasedExpressionType)) return type;
    // A changed stub-based inner type is rewrapped with the new source.
    return new JSObjectLiteralExpressionType((JSStubBasedExpressionType)type, newSource);
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    return JSTypeContext.STATIC;
  }

  @Override
  public @Nullable JSObjectLiteralExpression findAssociatedExpression() {
    // Narrows the superclass result to an object literal; a null result passes through the cast
    // unchanged.
    return (JSObjectLiteralExpression) super.findAssociatedExpression();
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull final JSEvaluateContext evaluateContext) {
    // Contributes nothing to evaluation; the type is used through its inner expression type
    // instead.
    return JSEvaluationTasks.EMPTY;
  }

  @Override
  protected @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The result is whatever the inner type yields for the context location, not rewrapped in this
    // class.
    return myExpressionType.substitute(context.getLocation());
  }
}
