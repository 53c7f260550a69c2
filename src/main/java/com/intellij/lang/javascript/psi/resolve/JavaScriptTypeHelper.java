package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;

/**
 * The type helper of plain JavaScript, which keeps every rule of {@link JSTypeHelper}.
 */
public final class JavaScriptTypeHelper extends JSTypeHelper {
  /**
   * The private constructor keeps this the only instance.
   */
  private static final JavaScriptTypeHelper INSTANCE = new JavaScriptTypeHelper();

  private JavaScriptTypeHelper() {
  }

  public static @NotNull JavaScriptTypeHelper getInstance() {
    return INSTANCE;
  }
}
