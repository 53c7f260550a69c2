/*
 * Describes the Flow file type as a singleton LanguageFileType bound to
 * JavaScriptSupportLoader.FLOW_JS. It uses the "js.flow" default extension, the JavaScript icon,
 * and description and display name texts from JavaScriptParserBundle.
 */
package com.intellij.lang.javascript

import com.intellij.icons.AllIcons
import com.intellij.lang.javascript.types.JavaScriptDialectFileType
import com.intellij.openapi.fileTypes.LanguageFileType

import javax.swing.Icon

object FlowJSFileType : LanguageFileType(JavaScriptSupportLoader.FLOW_JS), JavaScriptDialectFileType {

  override fun getName(): String = "Flow"
  override fun getDescription(): String = JavaScriptParserBundle.message("filetype.flow.description")
  override fun getDisplayName(): String = JavaScriptParserBundle.message("filetype.flow.display.name")
  override fun getDefaultExtension(): String = "js.flow"
  override fun getIcon(): Icon = AllIcons.FileTypes.JavaScript
  override fun getDefaultLanguage(): JSLanguageDialect = defaultLanguage

  private val defaultLanguage = JavaScriptSupportLoader.FLOW_JS
}
