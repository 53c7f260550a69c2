/*
 * Defines the plain JavaScript file type, bound to JavascriptLanguage.INSTANCE and named
 * JavaScript, with js as its default extension, a localized description and the platform's
 * JavaScript icon.
 */
package com.intellij.lang.javascript

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.LanguageFileType

import javax.swing.Icon

object JavaScriptFileType : LanguageFileType(JavascriptLanguage.INSTANCE) {
  const val DEFAULT_EXTENSION: String = "js"

  override fun getName(): String = "JavaScript"
  override fun getDescription(): String = JavaScriptParserBundle.message("filetype.javascript.description")
  override fun getDefaultExtension(): String = DEFAULT_EXTENSION
  override fun getIcon(): Icon = AllIcons.FileTypes.JavaScript
}
