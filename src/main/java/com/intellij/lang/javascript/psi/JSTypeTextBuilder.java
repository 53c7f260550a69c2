package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the text of a type; nested types are appended through {@link #append(JSType, JSType.TypeTextFormat)}.
 */
public interface JSTypeTextBuilder {
  @NotNull JSTypeTextBuilder append(@NotNull String text);

  @NotNull JSTypeTextBuilder append(char c);

  @NotNull JSTypeTextBuilder append(@NotNull JSType type, @NotNull JSType.TypeTextFormat format);

  /**
   * Appends the type, in parentheses when it is an instance of one of the classes.
   */
  default @NotNull JSTypeTextBuilder appendWithParentheses(@NotNull JSType type, @NotNull JSType.TypeTextFormat format,
                                                           Class<?> @NotNull ... classesToParenthesize) {
    // The first matching class decides. With no classes, or no match, the type is appended without
    // parentheses.
    for (Class<?> aClass : classesToParenthesize) {
      if (aClass.isInstance(type)) {
        // Parentheses keep a compound type in one piece inside a larger type text.
        append("(");
        append(type, format);
        return append(")");
      }
    }
    return append(type, format);
  }
}
