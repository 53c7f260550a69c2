// Stand-in for the host platform: named values kept for the application or for one project; a value equal to its
// default is not kept. The stand-in keeps them in memory only.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service({Service.Level.APP, Service.Level.PROJECT})
public final class PropertiesComponent {
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static @NotNull PropertiesComponent getInstance() {
    return ApplicationManager.getApplication().getService(PropertiesComponent.class);
  }

  public static @NotNull PropertiesComponent getInstance(@NotNull Project project) {
    return project.getService(PropertiesComponent.class);
  }

  // Private in this stub, unlike the platform's PropertiesComponent, where the one-argument
  // getValue is public and gives null for a name that has no value.
  private @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  public @NotNull String getValue(@NotNull String name, @NotNull String defaultValue) {
    String value = getValue(name);
    return value != null ? value : defaultValue;
  }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = getValue(name);
    return value != null ? Boolean.parseBoolean(value) : defaultValue;
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  public void setValue(@NotNull String name, @Nullable String value, @Nullable String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }
}
