// Stand-in for the host platform: helpers that build XML text.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XmlElementFactoryImpl {
  private XmlElementFactoryImpl() {
  }

  /** The value in quotes: the given quote, else double quotes, or single quotes when the value holds a double quote. */
  public static @NotNull String quoteValue(@NotNull String value, @Nullable Character quoteStyle) {
    char quote = quoteStyle != null ? quoteStyle : value.indexOf('"') >= 0 ? '\'' : '"';
    String escaped = quote == '"' ? value.replace("\"", "&quot;") : value.replace("'", "&apos;");
    return quote + escaped + quote;
  }
}
