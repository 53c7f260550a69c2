/*
 * Defines the singleton JavaScript dialect built on the ECMA_4 option holder, whose display name
 * is read from the ActionScript file type description message.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.NotNull;

public final class ECMAL4LanguageDialect extends JSLanguageDialect {
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.ECMA_4;

  public static ECMAL4LanguageDialect getInstance() {
    return INSTANCE;
  }

  private ECMAL4LanguageDialect() {
    super("ECMA Script Level 4", DIALECT_OPTION_HOLDER);
  }

  /**
   * Created during class initialization, so getInstance returns this same object on every call.
   */
  private final static ECMAL4LanguageDialect INSTANCE = new ECMAL4LanguageDialect();

  @Override
  @NotNull
  public String getDisplayName() {
    return JavaScriptBundle.message("filetype.actionscript.description");
  }
}
