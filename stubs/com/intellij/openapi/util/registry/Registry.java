// Stand-in for the host platform: tuning keys the code reads, with their defaults; a system property of the
// same name overrides a default.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class Registry {
  private static final Map<String, String> DEFAULTS = Map.of(
    "js.max.evaluation.depth", "100",
    "js.max.evaluation.depth.forced", "false",
    "js.max.modules.to.process", "10",
    "typescript.augmentation.deep.resolving.enabled", "true"
  );

  private Registry() {
  }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(stringValue(key));
  }

  public static int intValue(@NotNull String key) {
    return Integer.parseInt(stringValue(key).trim());
  }

  public static @NotNull String stringValue(@NotNull String key) {
    String value = System.getProperty(key, DEFAULTS.get(key));
    // An unknown key throws IllegalArgumentException here, unlike the host, which throws
    // MissingResourceException.
    if (value == null) throw new IllegalArgumentException("Unknown registry key: " + key);
    return value;
  }
}
