package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the description of a tag into text.
 */
public interface JSDocDescriptionProcessor {
  /**
   * May return null, so callers have to allow for no text.
   */
  @Nullable String process(@NotNull JSDocDescription description);
}
