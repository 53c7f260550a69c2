package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.NotNull;

/**
 * The module system code is compiled for: the values of the {@code module} compiler option.
 */
public enum JSModuleTarget {
  UNKNOWN(""),
  NONE("none"),
  COMMONJS("commonjs"),
  AMD("amd"),
  UMD("umd"),
  SYSTEM("system"),
  ES2015("es2015"),
  ES2020("es2020"),
  ES2022("es2022"),
  ESNEXT("esnext"),
  NODE16("node16"),
  NODENEXT("nodenext"),
  PRESERVE("preserve");

  private final String myOptionValue;

  JSModuleTarget(@NotNull String optionValue) {
    myOptionValue = optionValue;
  }

  /**
   * The target the option value names, ignoring case ("es6" is ES2015); UNKNOWN for other values.
   */
  public static @NotNull JSModuleTarget fromOptionValue(@NotNull String value) {
    // "es6" gives ES2015, so the spelling used is not kept.
    if (value.equalsIgnoreCase("es6")) return ES2015;
    for (JSModuleTarget target : values()) {
      // UNKNOWN is only the fallback, never a match: every unrecognized value, in any case, ends
      // here.
      if (target != UNKNOWN && target.myOptionValue.equalsIgnoreCase(value)) return target;
    }
    return UNKNOWN;
  }
}
