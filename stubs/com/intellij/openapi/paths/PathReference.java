// Stand-in for the host platform: a reference to a path in the project.
package com.intellij.openapi.paths;

import org.jetbrains.annotations.NotNull;

public final class PathReference {
  private PathReference() {
  }

  /** The path without its query ("?...") or fragment ("#...") part. */
  public static @NotNull String trimPath(@NotNull String path) {
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '?' || c == '#') return path.substring(0, i);
    }
    return path;
  }
}
