/*
 * Array literal expressions that are stub-based PSI elements, with their element expressions given
 * as an array and as a StreamEx stream.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub;
import com.intellij.psi.StubBasedPsiElement;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSArrayLiteralExpression extends JSExpression, StubBasedPsiElement<JSArrayLiteralExpressionStub> {
  JSExpression @NotNull [] getExpressions();

  @NotNull StreamEx<JSExpression> getExpressionStream();

  /**
   * Takes a nullable element, so a caller may pass an expression it has not checked for null.
   */
  int indexOf(@Nullable JSExpression element);

  boolean isEmpty();
}
