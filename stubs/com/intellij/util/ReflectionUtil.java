// Stand-in for the host platform: reflection helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Predicate;

public final class ReflectionUtil {
  private ReflectionUtil() {
  }

  /** Copies the values of the given instance fields from one object to the other; the filter, when given, picks the fields. */
  public static <T> void copyFields(Field @NotNull [] fields, @NotNull T from, @NotNull T to, @Nullable Predicate<? super Field> filter) {
    for (Field field : fields) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
      if (filter != null && !filter.test(field)) continue;
      try {
        field.setAccessible(true);
        field.set(to, field.get(from));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
