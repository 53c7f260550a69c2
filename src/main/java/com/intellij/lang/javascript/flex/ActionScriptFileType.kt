/*
 * Registers ActionScript sources as a file type of the ECMAScript 4 dialect, giving the platform
 * their name, localized description, default extension, icon and language.
 */
package com.intellij.lang.javascript.flex

import com.intellij.icons.AllIcons
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.types.JavaScriptDialectFileType
import com.intellij.openapi.fileTypes.LanguageFileType

import javax.swing.Icon

/**
 * ActionScript (ECMAScript 4) source files.
 */
object ActionScriptFileType : LanguageFileType(FlexSupportLoader.ECMA_SCRIPT_L4), JavaScriptDialectFileType {
  override fun getName(): String = "ActionScript"
  override fun getDescription(): String = JavaScriptBundle.message("filetype.actionscript.description")
  override fun getDefaultExtension(): String = FlexSupportLoader.ECMA_SCRIPT_L4_FILE_EXTENSION
  override fun getIcon(): Icon = AllIcons.FileTypes.JavaScript
  /**
   * Returns the same dialect the constructor passes to LanguageFileType, typed as a
   * JSLanguageDialect rather than a plain Language.
   */
  override fun getDefaultLanguage(): JSLanguageDialect = FlexSupportLoader.ECMA_SCRIPT_L4
}
