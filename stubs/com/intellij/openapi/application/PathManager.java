// Stand-in for the host platform: where the host keeps its configuration.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class PathManager {
  private PathManager() {
  }

  public static @NotNull String getConfigPath() {
    return System.getProperty("idea.config.path", Path.of(System.getProperty("user.home"), ".host-stand-in", "config").toString());
  }
}
