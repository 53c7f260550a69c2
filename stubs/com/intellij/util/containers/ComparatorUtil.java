// Stand-in for the host platform: comparison helpers.
package com.intellij.util.containers;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ComparatorUtil {
  private ComparatorUtil() {
  }

  public static <T> boolean equalsNullable(@Nullable T a, @Nullable T b) {
    return Objects.equals(a, b);
  }
}
