// Stand-in for the host platform: small string helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
  private Strings() {
  }

  @Contract(pure = true)
  public static boolean areSameInstance(@Nullable String s1, @Nullable String s2) {
    return s1 == s2;
  }

  @Contract(pure = true)
  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }
}
