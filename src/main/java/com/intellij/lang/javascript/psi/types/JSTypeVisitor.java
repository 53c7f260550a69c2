package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits types, and the names met while a type text is parsed.
 */
public interface JSTypeVisitor {
  /**
   * Does nothing by default, so implementations override only what they need.
   */
  default void visitJSType(@NotNull JSType type) {
  }

  /**
   * A single type name of a parsed type text, with its offset in the text.
   */
  default void visitSingleType(int startOffset, @Nullable JSType type, @NotNull String name) {
  }
}
