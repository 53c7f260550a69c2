/*
 * Gives the TypeScript dialects an embedded-content element type of their own class, with all of
 * its behaviour inherited.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSLanguageDialect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Embedded content of the TypeScript dialects.
 */
public final class TypeScriptEmbeddedContentElementType extends JSEmbeddedContentElementType {
  /**
   * Both arguments, including a null forcedLanguage, are passed to the base unchanged.
   */
  public TypeScriptEmbeddedContentElementType(@Nullable JSLanguageDialect forcedLanguage, @NotNull String externalIdPrefix) {
    super(forcedLanguage, externalIdPrefix);
  }
}
