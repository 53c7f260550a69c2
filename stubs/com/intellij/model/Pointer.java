// Stand-in for the host platform: a pointer that gives back an object later, or null once it is gone.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface Pointer<T> {
  @Nullable T dereference();

  /** A pointer that holds the object itself, for objects that hold no PSI. */
  static <T> @NotNull Pointer<T> hardPointer(@NotNull T value) {
    return () -> value;
  }
}
