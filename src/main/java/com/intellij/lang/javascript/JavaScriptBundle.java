/*
 * Reads localized texts from the messages.JavaScriptBundle resource bundle through one shared
 * DynamicBundle. message formats the text at once, while messagePointer returns a Supplier that
 * looks it up when called.
 */
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

@SuppressWarnings("NonExtendableApiUsage")
public final class JavaScriptBundle {
  @NonNls public static final String BUNDLE = "messages.JavaScriptBundle";

  private static final DynamicBundle INSTANCE = new DynamicBundle(JavaScriptBundle.class, BUNDLE);

  /**
   * The private constructor means the class is used only through its static methods.
   */
  private JavaScriptBundle() {}

  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
