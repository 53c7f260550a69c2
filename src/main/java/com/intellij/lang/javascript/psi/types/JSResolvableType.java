package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type that stands for declarations found by name.
 */
public interface JSResolvableType extends JSType {
  /**
   * Never null. It holds the declarations found and the text they resolved under.
   */
  @NotNull JSResolvedTypeInfo resolveType();
}
