/*
 * Gives lazy access to messages of the messages.JavaScriptCoreBundle resource bundle through one
 * shared DynamicBundle. The private constructor leaves only static use.
 */
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the language levels and other core settings.
 */
public final class JavaScriptCoreBundle {
  @NonNls public static final String BUNDLE = "messages.JavaScriptCoreBundle";

  private static final DynamicBundle INSTANCE = new DynamicBundle(JavaScriptCoreBundle.class, BUNDLE);

  private JavaScriptCoreBundle() {}

  /**
   * Returns a supplier rather than text, so the key and params are resolved to a message only when
   * get is called.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
