package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type that decorates another one and behaves as it.
 */
public interface JSWrapperType extends JSType {
  /**
   * The decorated type; never null, so callers can always unwrap one level.
   */
  @NotNull JSType getOriginalType();

  /**
   * The type with a distributive part spread over the union it is applied to; the type itself when it has none.
   */
  default @NotNull JSType distributeType() {
    return this;
  }
}
