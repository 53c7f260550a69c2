/*
 * Block tag element in a doc comment: its definition and name, whether it is forced, name checks
 * by text or by definition, and optional type, namepath, description and value parts, several also
 * offered as plain strings.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocTag extends JSElement {
  @NotNull JSDocTagDefinition getTagDefinition();

  boolean isForced();

  @NotNull String getName();

  boolean is(@NotNull String name);

  boolean is(@NotNull JSDocTagDefinition tag);

  @Nullable JSDocDescription getDescription();

  @Nullable String getTypeText();

  @Nullable String getNamepathText();

  @Nullable String getDescriptionText(@NotNull JSDocDescriptionProcessor processor);

  @Nullable String getDescriptionText();

  @Nullable JSDocTagValue getValue();

  @Nullable JSDocTagType getType();

  @Nullable JSDocTagNamepath getNamepath();
}
