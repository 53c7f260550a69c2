// Stand-in for the host platform: reads, writes and copies the public option fields of a settings object.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class OptionFields {
  private OptionFields() {
  }

  /** The public, non-static, non-final fields of a simple type: the options a settings page and a file hold. */
  static @NotNull List<Field> of(@NotNull Class<?> aClass) {
    List<Field> result = new ArrayList<>();
    for (Field field : aClass.getFields()) {
      int modifiers = field.getModifiers();
      Class<?> type = field.getType();
      if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
      if (type.isPrimitive() || type == String.class || type.isEnum()) result.add(field);
    }
    return result;
  }

  static void copy(@NotNull Object from, @NotNull Object to) {
    try {
      for (Field field : of(from.getClass())) field.set(to, field.get(from));
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  static void write(@NotNull Object settings, @NotNull String prefix, @NotNull Properties target) {
    try {
      for (Field field : of(settings.getClass())) {
        Object value = field.get(settings);
        if (value != null) target.setProperty(prefix + field.getName(), value instanceof Enum ? ((Enum<?>)value).name() : value.toString());
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void read(@NotNull Object settings, @NotNull String prefix, @NotNull Properties source) {
    for (Field field : of(settings.getClass())) {
      String value = source.getProperty(prefix + field.getName());
      if (value != null) set(settings, field, value);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static void set(@NotNull Object settings, @NotNull Field field, @NotNull String value) {
    Class<?> type = field.getType();
    try {
      if (type == boolean.class) field.setBoolean(settings, Boolean.parseBoolean(value));
      else if (type == int.class) field.setInt(settings, Integer.parseInt(value.trim()));
      else if (type == String.class) field.set(settings, value);
      else if (type.isEnum()) field.set(settings, Enum.valueOf((Class<? extends Enum>)type, value));
    }
    catch (IllegalAccessException | IllegalArgumentException e) {
      // a value that no longer fits the field keeps the field's current value
    }
  }
}
