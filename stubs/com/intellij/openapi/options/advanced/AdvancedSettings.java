// Stand-in for the host platform: the advanced settings that plug-in descriptors declare (com.intellij.advancedSetting
// extensions, with an id and a default); the stand-in has no settings page, so each setting keeps its default.
package com.intellij.openapi.options.advanced;

import com.intellij.openapi.extensions.ExtensionsArea;
import org.jetbrains.annotations.NotNull;

public final class AdvancedSettings {
  public static final String EP_NAME = "com.intellij.advancedSetting";

  private AdvancedSettings() {
  }

  public static boolean getBoolean(@NotNull String id) {
    return Boolean.parseBoolean(getValue(id));
  }

  public static <T extends Enum<T>> @NotNull T getEnum(@NotNull String id, @NotNull Class<T> enumClass) {
    return Enum.valueOf(enumClass, getValue(id));
  }

  private static String getValue(String id) {
    for (ExtensionsArea.Registration registration : ExtensionsArea.getRegistrations(EP_NAME)) {
      if (id.equals(registration.getAttribute("id"))) return registration.getAttribute("default");
    }
    throw new IllegalArgumentException("Unknown advanced setting: " + id);
  }
}
