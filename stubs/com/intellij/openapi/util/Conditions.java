// Stand-in for the host platform: common conditions.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Conditions {
  private Conditions() {
  }

  public static <T> @NotNull Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> @NotNull Condition<T> notNull() {
    return t -> t != null;
  }

  public static <T> @NotNull Condition<T> instanceOf(Class<?> @NotNull ... classes) {
    return t -> {
      for (Class<?> aClass : classes) {
        if (aClass.isInstance(t)) return true;
      }
      return false;
    };
  }
}
