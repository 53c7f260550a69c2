// Stand-in for the host platform's JSON plug-in: a JSON string.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

public interface JsonStringLiteral extends JsonLiteral {
  /** The string without quotes, escapes resolved. */
  @NotNull String getValue();
}
