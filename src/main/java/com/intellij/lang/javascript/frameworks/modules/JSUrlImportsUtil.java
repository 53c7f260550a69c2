package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

/**
 * Modules imported by URL, as in {@code import x from "https://example.org/mod.ts"}.
 */
public final class JSUrlImportsUtil {
  private static final String[] REMOTE_PREFIXES = {"https://", "http://"};

  private JSUrlImportsUtil() {
  }

  public static boolean startsWithRemoteUrlPrefix(@NotNull String path) {
    for (String prefix : REMOTE_PREFIXES) {
      if (path.regionMatches(true, 0, prefix, 0, prefix.length())) return true;
    }
    return false;
  }

  /**
   * A remote URL with a host after its scheme.
   */
  public static boolean isSupportedRemoteModuleUrl(@NotNull String path) {
    for (String prefix : REMOTE_PREFIXES) {
      if (path.regionMatches(true, 0, prefix, 0, prefix.length())) {
        String rest = path.substring(prefix.length());
        return !rest.isEmpty() && rest.charAt(0) != '/';
      }
    }
    return false;
  }
}
