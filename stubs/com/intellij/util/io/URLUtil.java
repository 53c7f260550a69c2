// Stand-in for the host platform: URL helpers.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  private URLUtil() {
  }

  /** Decodes the %XX escapes (UTF-8) of a URL or path; a '+' stays as it is. */
  public static @NotNull String decode(@NotNull String string) {
    return URLDecoder.decode(string.replace("+", "%2B"), StandardCharsets.UTF_8);
  }
}
