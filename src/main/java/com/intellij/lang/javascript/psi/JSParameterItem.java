/*
 * A parameter as its name, its optional and rest flags and a type decorator.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSParameterItem {
  JSParameterItem[] EMPTY_ARRAY = new JSParameterItem[0];

  @Nullable String getName();

  boolean isOptional();

  boolean isRest();

  @NotNull JSParameterTypeDecorator getTypeDecorator();

  /**
   * Read from the decorator; JSParameterTypeDecorator redeclares this method abstract, so its
   * implementations supply the type directly.
   */
  default @Nullable JSType getSimpleType() {
    return getTypeDecorator().getSimpleType();
  }
}
