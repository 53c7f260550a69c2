// Stand-in for the host platform's CSS plug-in: CSS class name helpers.
package com.intellij.css.util;

import org.jetbrains.annotations.NotNull;

public final class CssClassUtil {
  private CssClassUtil() {
  }

  /** "my-class-name" becomes "myClassName". */
  public static @NotNull String kebabToCamelCase(@NotNull String name) {
    StringBuilder builder = new StringBuilder(name.length());
    boolean upper = false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '-' && builder.length() > 0) {
        upper = true;
      }
      else {
        builder.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    return builder.toString();
  }
}
