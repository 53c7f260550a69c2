/*
 * Creates the JavaScript file element type through BasicJavaScriptFileElementTypeFactory on the
 * first read of FILE and returns that same instance afterwards.
 */
package com.intellij.lang.javascript

import com.intellij.psi.tree.IFileElementType

object JSFileElementTypes {
  val FILE: IFileElementType by lazy {
    BasicJavaScriptFileElementTypeFactory.create(JavascriptLanguage)
  }
}
