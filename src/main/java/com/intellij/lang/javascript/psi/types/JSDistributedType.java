package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type that distributes over the members of a union it is applied to.
 */
public interface JSDistributedType extends JSType {
  /**
   * The result of applying the type to each union member separately.
   */
  @NotNull JSType distributeType();
}
