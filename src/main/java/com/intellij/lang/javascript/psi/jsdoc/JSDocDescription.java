/*
 * Description part of a tag, turned into text, or null, by a supplied processor.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocDescription extends JSDocTagPart {
  @Nullable String getDescriptionText(@NotNull JSDocDescriptionProcessor processor);
}
