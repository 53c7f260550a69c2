package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSLanguageDialect;

import org.jetbrains.annotations.NotNull;

/**
 * A file type of one JavaScript dialect.
 */
public interface JavaScriptDialectFileType {
  /**
   * This is the dialect that files of this type get by default. It is never null.
   */
  @NotNull JSLanguageDialect getDefaultLanguage();
}
