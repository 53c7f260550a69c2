// Stand-in for the host platform: a cached value computed from a parameter given on each read.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);

  @NotNull ParameterizedCachedValueProvider<T, P> getValueProvider();

  boolean hasUpToDateValue();
}
