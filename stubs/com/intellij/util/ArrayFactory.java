// Stand-in for the host platform: makes typed arrays of a given length.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ArrayFactory<T> {
  T @NotNull [] create(int count);
}
