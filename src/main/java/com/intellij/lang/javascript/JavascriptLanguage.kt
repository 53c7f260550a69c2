/*
 * Declares the JavaScript language singleton on the JS_WITH_JSX dialect options, under the name
 * "JavaScript" and the MIME-type and alias strings listed below.
 */
package com.intellij.lang.javascript

object JavascriptLanguage : JSLanguageDialect("JavaScript", DialectOptionHolder.JS_WITH_JSX, null,
                                              "text/javascript",
                                              "application/javascript",
                                              "application/x-javascript",
                                              "jscript",
                                              "javascript",
                                              "javascript1.2",
                                              "text/ecmascript",
                                              "application/ecmascript",
                                              "text/paperscript") {
  /**
   * Returns the object itself, so callers get an INSTANCE property that is the same singleton.
   */
  val INSTANCE: JavascriptLanguage get() = this
}
