package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Set;

/**
 * A type that declares generic parameters of its own, such as a conditional type with infer variables.
 */
public interface JSTypeWithGenericParameters extends JSType {
  /**
   * The ids this type declares itself.
   */
  Set<JSTypeGenericId> getGenericIds();
}
