package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.JsDialectWithJavaScriptFormatterSettings

/**
 * ECMAScript 6 and later, with JSX.
 */
object ECMA6LanguageDialect : JSLanguageDialect("ECMAScript 6", DialectOptionHolder.ECMA_6, JavascriptLanguage), JsDialectWithJavaScriptFormatterSettings {
  /**
   * The object itself, for Kotlin callers that name it as Java callers do.
   */
  val INSTANCE: ECMA6LanguageDialect
    get() = this
}
