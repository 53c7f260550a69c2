// Stand-in for the host platform: finds plug-in files, in the plug-ins' source folders or among a plug-in's resources.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public final class PluginPathManager {
  private PluginPathManager() {
  }

  /** The source folder of a plug-in, under the folder named by the idea.plugins.home property. */
  public static @NotNull File getPluginHome(@NotNull String pluginName) {
    return new File(System.getProperty("idea.plugins.home", "plugins"), pluginName);
  }

  /** A resource of the plug-in that holds the class, when it is a plain file; null otherwise. */
  public static @Nullable File getPluginResource(@NotNull Class<?> pluginClass, @NotNull String resourceName) {
    URL url = pluginClass.getClassLoader().getResource(resourceName);
    if (url == null || !"file".equals(url.getProtocol())) return null;
    try {
      return new File(url.toURI());
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
