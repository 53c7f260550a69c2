// Stand-in for the host platform: null and cast helpers.
package com.intellij.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  @Contract(value = "null, _ -> null", pure = true)
  public static <T> @Nullable T tryCast(@Nullable Object obj, @NotNull Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  @Contract(pure = true)
  public static <T> T coalesce(@Nullable T t1, @Nullable T t2) {
    return t1 != null ? t1 : t2;
  }

  @Contract(pure = true)
  public static <T> T chooseNotNull(@Nullable T t1, @Nullable T t2) {
    return t1 != null ? t1 : t2;
  }

  @Contract(pure = true)
  public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T, R> @Nullable R doIfNotNull(@Nullable T obj, @NotNull java.util.function.Function<? super T, ? extends R> function) {
    return obj == null ? null : function.apply(obj);
  }

  public static <T, R> @Nullable R doIfCast(@Nullable Object obj, @NotNull Class<T> clazz,
                                            @NotNull java.util.function.Function<? super T, ? extends R> function) {
    return clazz.isInstance(obj) ? function.apply(clazz.cast(obj)) : null;
  }
}
