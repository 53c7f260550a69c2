/*
 * Registers the TypeScript file type on the TYPESCRIPT language, with "ts" as the default
 * extension, a localized description from JavaScriptParserBundle and the TypeScript file icon.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.fileTypes.LanguageFileType
import icons.JavaScriptCoreIcons
import javax.swing.Icon

object TypeScriptFileType : LanguageFileType(JavaScriptSupportLoader.TYPESCRIPT) {
  override fun getName(): String = "TypeScript"
  override fun getDescription(): String = JavaScriptParserBundle.message("filetype.typescript.description")
  override fun getDefaultExtension(): String = "ts"
  override fun getIcon(): Icon = JavaScriptCoreIcons.FileTypes.TypeScriptFile
}
