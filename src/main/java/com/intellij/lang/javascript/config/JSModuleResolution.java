package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How module names are looked up: the values of the {@code moduleResolution} compiler option.
 */
public enum JSModuleResolution {
  CLASSIC("classic"),
  NODE("node"),
  NODE16("node16"),
  NODENEXT("nodenext"),
  BUNDLER("bundler");

  private final String myOptionValue;

  JSModuleResolution(@NotNull String optionValue) {
    myOptionValue = optionValue;
  }

  public @NotNull String getOptionValue() {
    return myOptionValue;
  }

  /**
   * The resolution the option value names, ignoring case ("node10" is the node resolution); null for others.
   */
  public static @Nullable JSModuleResolution fromOptionValue(@Nullable String value) {
    // Null and unknown values both give null, so callers must treat a missing option and a bad one
    // alike.
    if (value == null) return null;
    // "node10" gives NODE, whose getOptionValue is still "node", so the spelling used is not kept.
    if (value.equalsIgnoreCase("node10")) return NODE;
    for (JSModuleResolution resolution : values()) {
      if (resolution.myOptionValue.equalsIgnoreCase(value)) return resolution;
    }
    return null;
  }
}
