// Stand-in for the host platform: array helpers.
package com.intellij.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public final class ArrayUtil extends ArrayUtilRt {
  private ArrayUtil() {
  }

  @Contract(pure = true)
  public static <T> @Nullable T getFirstElement(T @Nullable [] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  @Contract(pure = true)
  public static <T> @Nullable T getLastElement(T @Nullable [] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }

  @Contract(pure = true)
  public static <T> int indexOf(T @NotNull [] array, @Nullable T element) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], element)) return i;
    }
    return -1;
  }

  @SafeVarargs
  @Contract(pure = true)
  public static <T> boolean contains(@Nullable T element, T @NotNull ... array) {
    return indexOf(array, element) >= 0;
  }

  @SafeVarargs
  @Contract(pure = true)
  public static <T> T @NotNull [] mergeArrays(T @NotNull [] a1, T @NotNull ... a2) {
    if (a2.length == 0) return a1;
    if (a1.length == 0) return a2;
    T[] result = Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  @Contract(pure = true)
  public static <T> T @NotNull [] append(T @NotNull [] src, T element) {
    T[] result = Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  @Contract(pure = true)
  public static <T> T @NotNull [] prepend(T element, T @NotNull [] array) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    System.arraycopy(array, 0, result, 1, array.length);
    result[0] = element;
    return result;
  }

  @Contract(pure = true)
  public static <T> T @NotNull [] copyOf(T @NotNull [] original) {
    return original.clone();
  }

  @Contract(pure = true)
  public static Object @NotNull [] toObjectArray(@NotNull Collection<?> collection) {
    return collection.toArray(EMPTY_OBJECT_ARRAY);
  }
}
