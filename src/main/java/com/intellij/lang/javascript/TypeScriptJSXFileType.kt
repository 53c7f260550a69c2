/*
 * Registers the TypeScript JSX file type on the TYPESCRIPT_JSX language, with "tsx" as the default
 * extension, a bundle-localized description and the TSX icon.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.fileTypes.LanguageFileType
import icons.JavaScriptCoreIcons
import javax.swing.Icon

object TypeScriptJSXFileType : LanguageFileType(JavaScriptSupportLoader.TYPESCRIPT_JSX) {
  override fun getName(): String = "TypeScript JSX"
  override fun getDescription(): String = JavaScriptParserBundle.message("filetype.typescript.jsx.description")
  override fun getDefaultExtension(): String = "tsx"
  override fun getIcon(): Icon = JavaScriptCoreIcons.FileTypes.TSX
  /**
   * The same singleton, exposed as an INSTANCE property.
   */
  val INSTANCE: TypeScriptJSXFileType get() = this
}
