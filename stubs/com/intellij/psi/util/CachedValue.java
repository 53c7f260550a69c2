// Stand-in for the host platform: a value computed on demand and computed again once a dependency changed.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;

public interface CachedValue<T> {
  T getValue();

  @NotNull CachedValueProvider<T> getValueProvider();

  boolean hasUpToDateValue();
}
