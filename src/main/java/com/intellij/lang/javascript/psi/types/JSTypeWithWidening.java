package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type that can be widened to a more general form, with a flag recording whether that is still
 * allowed.
 */
public interface JSTypeWithWidening extends JSType {
  /**
   * @return {@code this} if there were no widening; otherwise widened version of the type.
   * Widened version no longer satisfies {@link #allowWidening()}, while {@code this} always {@link #allowWidening()}s
   */
  @NotNull
  JSType widen(boolean strict);

  boolean allowWidening();

  @NotNull
  JSType copyWithAllowWidening(boolean newAllowWidening);
}
