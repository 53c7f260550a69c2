package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.NotNull;

/**
 * What the compiler does with imports used only as types: the values of {@code importsNotUsedAsValues}.
 */
public enum JSImportsValues {
  REMOVE,
  PRESERVE,
  ERROR;

  /**
   * The value the option names, ignoring case; REMOVE, the compiler's default, for others.
   */
  public static @NotNull JSImportsValues fromOptionValue(@NotNull String value) {
    for (JSImportsValues v : values()) {
      if (v.name().equalsIgnoreCase(value)) return v;
    }
    // An unknown or misspelled value reads as the default instead of failing.
    return REMOVE;
  }
}
