package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a rest parameter, given by the type of its elements.
 */
public interface JSRestType extends JSType {
  /**
   * The type of each element the rest parameter collects.
   */
  @NotNull JSType getInnerType();
}
