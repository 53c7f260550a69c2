/*
 * Supplies the one hook the base evaluator leaves open, answering only for reference expressions;
 * every other kind that reaches the hook stays untyped.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates types from the file alone, as indexing does: a reference becomes a type that is resolved only when it is
 * used.
 */
public class JSLocalTypeEvaluator extends JSLocalTypeEvaluatorBase {
  /**
   * Builds a fresh evaluator on each call; the evaluator holds no state.
   */
  public static @Nullable JSType evaluateTypeLocally(@Nullable JSExpression expression) {
    return new JSLocalTypeEvaluator().evaluate(expression);
  }

  @Override
  public @Nullable JSType getPsiBasedExpressionType(@NotNull JSExpression expression) {
    if (!(expression instanceof JSReferenceExpression reference)) return null;
    String name = reference.getReferenceName();
    if (name == null) return null;
    JSExpression qualifier = reference.getQualifier();
    if (qualifier == null) return new JSReferenceType(name, reference);
    // The qualifier goes back through evaluate, so a.b.c nests c on b on the reference a. this.x
    // gets no type, because this reaches the hook as a non-reference and yields null.
    JSType qualifierType = evaluate(qualifier);
    return qualifierType != null ? new JSQualifiedReferenceType(name, qualifierType, source(reference)) : null;
  }
}
