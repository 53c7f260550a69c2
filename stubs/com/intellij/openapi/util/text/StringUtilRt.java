// Stand-in for the host platform: basic string helpers shared with the runtime.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public class StringUtilRt {
  public static boolean endsWithIgnoreCase(@NotNull CharSequence text, @NotNull CharSequence suffix) {
    int offset = text.length() - suffix.length();
    if (offset < 0) return false;
    for (int i = 0; i < suffix.length(); i++) {
      if (!StringUtil.charsEqualIgnoreCase(text.charAt(offset + i), suffix.charAt(i))) return false;
    }
    return true;
  }
}
