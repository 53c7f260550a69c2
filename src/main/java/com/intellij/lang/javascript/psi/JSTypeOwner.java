package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that has a type, declared or inferred.
 */
public interface JSTypeOwner extends PsiElement, JSTypeHolder {
  @Override
  @Nullable JSType getJSType();

  /**
   * Whether the type must be checked where the element is used: it is declared, not only inferred.
   */
  default boolean requiresTypeChecking() {
    // Defaults to false, so an owner counts as inferred only unless it overrides this.
    return false;
  }
}
