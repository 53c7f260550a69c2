package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.ECMA6LanguageDialect;
import com.intellij.lang.javascript.dialects.FlowJSLanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptJSXLanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect;

/**
 * The dialects of the plug-in beyond plain JavaScript. TYPESCRIPT is set before TYPESCRIPT_JSX, whose
 * dialect is built on it.
 */
public final class JavaScriptSupportLoader {
  /**
   * These fields refer to the dialects' own INSTANCE objects, so identity comparisons give the
   * same result with either name.
   */
  public static final JSLanguageDialect ECMA_SCRIPT_6 = ECMA6LanguageDialect.INSTANCE;
  public static final JSLanguageDialect FLOW_JS = FlowJSLanguageDialect.INSTANCE;
  public static final JSLanguageDialect TYPESCRIPT = TypeScriptLanguageDialect.INSTANCE;
  public static final JSLanguageDialect TYPESCRIPT_JSX = TypeScriptJSXLanguageDialect.INSTANCE;

  /**
   * Holds constants only and is never instantiated.
   */
  private JavaScriptSupportLoader() {
  }
}
