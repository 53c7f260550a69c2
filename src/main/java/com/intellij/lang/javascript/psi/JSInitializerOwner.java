package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An element that may be given a value: a variable, a property, a destructuring pattern or a hole in one.
 */
public interface JSInitializerOwner extends JSElement {
  /**
   * Null when the element has no initializer.
   */
  @Nullable JSExpression getInitializer();

  default boolean hasInitializer() {
    return getInitializer() != null;
  }

  /**
   * By default the same as getInitializer().
   */
  default @Nullable JSExpression getInitializerOrStub() {
    return getInitializer();
  }

  /**
   * Whether the element is given a value by an initializer of its own rather than by an enclosing
   * destructuring.
   */
  default boolean hasOwnInitializer() {
    // By default the same test as hasInitializer().
    return getInitializer() != null;
  }
}
