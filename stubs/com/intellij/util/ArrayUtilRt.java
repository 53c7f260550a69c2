// Stand-in for the host platform: basic array helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class ArrayUtilRt {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String @NotNull [] toStringArray(@NotNull Collection<String> collection) {
    return collection.toArray(EMPTY_STRING_ARRAY);
  }
}
