/*
 * Type part of a tag, exposing the written type as text.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;

public interface JSDocTagType extends JSDocTagPart {
  @NotNull String getTypeText();
}
