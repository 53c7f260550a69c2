/*
 * Collects type text in one StringBuilder. Appending a type passes this same builder to the type's
 * buildTypeText, so the type's text, and anything it appends in turn, ends up in place in a single
 * string.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Builds type text into a string.
 */
public class JSTypeTextStringBuilder implements JSTypeTextBuilder {
  private final StringBuilder myBuilder = new StringBuilder();

  @Override
  public @NotNull JSTypeTextBuilder append(@NotNull String text) {
    myBuilder.append(text);
    return this;
  }

  @Override
  public @NotNull JSTypeTextBuilder append(char c) {
    myBuilder.append(c);
    return this;
  }

  @Override
  public @NotNull JSTypeTextBuilder append(@NotNull JSType type, @NotNull JSType.TypeTextFormat format) {
    // The type writes into this builder itself rather than returning text, so nothing is built or
    // copied separately.
    type.buildTypeText(format, this);
    return this;
  }

  public @NotNull String getResult() {
    return myBuilder.toString();
  }

  @Override
  public String toString() {
    // Gives the collected text, the same as getResult.
    return getResult();
  }
}
