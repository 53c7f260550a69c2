package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A function call seen from the type evaluator: the call's PSI context and whether it creates an object.
 */
public interface JSCallItem {
  /**
   * May be null: a call item need not carry a PSI element.
   */
  @Nullable PsiElement getPsiContext();

  boolean isNewExpression();
}
