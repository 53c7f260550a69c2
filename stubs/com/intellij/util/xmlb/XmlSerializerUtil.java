// Stand-in for the host platform: copies the state of a settings bean.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  /** Copies the public instance fields of {@code from}'s class from one bean to the other. */
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    for (Field field : from.getClass().getFields()) {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
      try {
        // Unlike the platform, this skips getter/setter properties.
        field.set(to, field.get(from));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
