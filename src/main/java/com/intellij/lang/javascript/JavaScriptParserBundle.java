/*
 * Looks up messages of the messages.JavaScriptParserBundle resource bundle through one shared
 * DynamicBundle. The private constructor leaves only static use.
 */
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the lexer, parser and file types.
 */
public final class JavaScriptParserBundle {
  @NonNls public static final String BUNDLE = "messages.JavaScriptParserBundle";

  private static final DynamicBundle INSTANCE = new DynamicBundle(JavaScriptParserBundle.class, BUNDLE);

  private JavaScriptParserBundle() {}

  /**
   * Unlike a lazy pointer, this formats the message with its params at call time.
   */
  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
