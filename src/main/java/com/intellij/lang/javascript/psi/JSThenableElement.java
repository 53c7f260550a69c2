package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An element with a condition and a then and else branch.
 */
public interface JSThenableElement<T extends JSElement> extends JSConditionOwner {
  @Nullable T getThenBranch();

  /**
   * Null when the element has no else branch.
   */
  @Nullable T getElseBranch();
}
