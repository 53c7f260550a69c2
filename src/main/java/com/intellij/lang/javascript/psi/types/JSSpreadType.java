package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A spread member of a tuple: a rest element ({@code ...T[]}) or a variadic one ({@code ...T}).
 */
public interface JSSpreadType extends JSType {
  @NotNull JSType getInnerType();

  /**
   * The type of one element the spread stands for.
   */
  @NotNull JSType getComponentType();

  /**
   * Rest and variadic tell apart the two written forms, ...T[] and ...T.
   */
  boolean isRest();

  boolean isVariadic();
}
