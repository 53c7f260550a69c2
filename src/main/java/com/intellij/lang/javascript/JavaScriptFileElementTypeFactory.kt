/*
 * Creates the root file element type for a given language by delegating to
 * JSFileElementType.create.
 */
package com.intellij.lang.javascript

import com.intellij.lang.Language
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.psi.tree.IFileElementType

class JavaScriptFileElementTypeFactory : BasicJavaScriptFileElementTypeFactory {
  override fun create(language: Language): IFileElementType = JSFileElementType.create(language)
}
