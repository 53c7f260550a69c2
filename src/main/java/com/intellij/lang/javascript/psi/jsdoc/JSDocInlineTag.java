/*
 * Inline tag element inside a description: its definition and name, name checks by text or by
 * definition, and optional parameter, value and namepath parts, the first two also as plain text.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocInlineTag extends JSElement {
  @NotNull JSDocTagDefinition getTagDefinition();

  @NotNull String getName();

  boolean is(@NotNull String name);

  boolean is(@NotNull JSDocTagDefinition tag);

  @Nullable JSDocDescription getParameter();

  @Nullable JSDocDescription getValue();

  @Nullable JSDocTagNamepath getNamepath();

  @Nullable String getValueText();

  @Nullable String getParameterText();
}
