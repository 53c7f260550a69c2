/*
 * Call-like expressions expose a callee, a stub-safe form of it, an argument list and flags for
 * require, define and elvis calls.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The common part of calls, new expressions and decorators.
 */
public interface JSCallLikeExpression extends JSExpression {
  @Nullable JSExpression getMethodExpression();

  @Nullable JSExpression getStubSafeMethodExpression();

  @Nullable JSArgumentList getArgumentList();

  default JSExpression @NotNull [] getArguments() {
    JSArgumentList argumentList = getArgumentList();
    // With no argument list this returns the shared empty array, so callers never need a null
    // check.
    return argumentList != null ? argumentList.getArguments() : JSExpression.EMPTY_ARRAY;
  }

  boolean isRequireCall();

  boolean isDefineCall();

  boolean isElvis();
}
