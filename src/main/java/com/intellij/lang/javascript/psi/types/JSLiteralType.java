package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type of one value, such as a string or number literal.
 */
public interface JSLiteralType extends JSTypeWithWidening {
  /**
   * Whether the literal widens to its primitive type where a mutable location gets it.
   */
  @Override
  boolean allowWidening();

  /**
   * Implementations may return the same instance when the flag makes no difference.
   */
  @Override
  @NotNull JSType copyWithAllowWidening(boolean allowWidening);

  /**
   * A widening literal widens to its primitive type.
   */
  @Override
  default @NotNull JSType widen(boolean strict) {
    // A non-widening literal stays itself. The strict flag is not consulted here.
    return allowWidening() ? asPrimitiveType() : this;
  }

  /**
   * The primitive type the literal belongs to.
   */
  @NotNull JSType asPrimitiveType();
}
