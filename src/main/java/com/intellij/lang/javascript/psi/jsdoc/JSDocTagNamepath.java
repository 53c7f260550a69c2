/*
 * Namepath part of a tag, with optional and rest markers and an optional default value.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocTagNamepath extends JSDocTagPart {
  @NotNull String getNamepathText();

  boolean isOptional();

  boolean isRest();

  @Nullable String getDefaultValue();
}
