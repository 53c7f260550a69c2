package com.intellij.lang.javascript.psi.jsdoc;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of a tag: its name and synonyms, and which parts it takes.
 */
public interface JSDocTagDefinition {
  @NotNull String getName();

  @NotNull String getCanonicalName();

  @NotNull String getLabel();

  boolean isInline();

  /**
   * True for the main name or any synonym. The enum implementations here ignore case.
   */
  boolean isSameName(@NotNull CharSequence name);

  boolean showInQuickInfoDoc();

  boolean hasType();

  boolean hasNamepath();

  boolean hasDescription();

  @NotNull List<String> getSynonyms();
}
