package com.intellij.lang.javascript.psi;

/**
 * Members shared by the call-like expressions of the stubbed kinds.
 */
public interface JSCallLikeExpressionCommon extends JSCallLikeExpression {
  /**
   * Shared by every stubbed call-like kind, so all of them must answer it.
   */
  boolean isImportPhaseCall();
}
