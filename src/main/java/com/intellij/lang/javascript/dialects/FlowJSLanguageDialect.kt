package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JsDialectWithJavaScriptFormatterSettings

/**
 * JavaScript with Flow type annotations, built on ECMAScript 6.
 */
object FlowJSLanguageDialect : JSLanguageDialect("Flow JS", DialectOptionHolder.FLOW, ECMA6LanguageDialect), JsDialectWithJavaScriptFormatterSettings {
  /**
   * The object itself, for Kotlin callers that name it as Java callers do.
   */
  val INSTANCE: FlowJSLanguageDialect
    get() = this
}
