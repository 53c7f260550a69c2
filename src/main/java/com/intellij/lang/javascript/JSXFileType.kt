/*
 * Registers the JSX file type, bound to the ECMAScript 6 dialect, with its name, localized texts,
 * icon and jsx extension.
 */
package com.intellij.lang.javascript

import com.intellij.lang.javascript.types.JavaScriptDialectFileType
import com.intellij.openapi.fileTypes.LanguageFileType

import icons.JavaScriptCoreIcons

import javax.swing.Icon

object JSXFileType : LanguageFileType(JavaScriptSupportLoader.ECMA_SCRIPT_6), JavaScriptDialectFileType {
  const val DEFAULT_EXTENSION: String = "jsx"

  private val defaultLanguage: JSLanguageDialect = JavaScriptSupportLoader.ECMA_SCRIPT_6

  override fun getName(): String = "JSX"
  override fun getDescription(): String = JavaScriptParserBundle.message("filetype.jsx.description")
  override fun getDisplayName(): String = JavaScriptParserBundle.message("filetype.jsx.display.name")
  override fun getDefaultExtension(): String = "jsx"
  override fun getIcon(): Icon = JavaScriptCoreIcons.FileTypes.Jsx
  override fun getDefaultLanguage(): JSLanguageDialect = defaultLanguage
  /**
   * Marks JSX as a secondary file type, so the platform does not treat it as the main file type of
   * the ECMAScript 6 language.
   */
  override fun isSecondary(): Boolean = true
}
