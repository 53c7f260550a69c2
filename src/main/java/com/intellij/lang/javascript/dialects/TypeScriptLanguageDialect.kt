/*
 * Defines the TypeScript dialect as a singleton that is tied to the TypeScript file type and ranks
 * as at least as capable as any dialect plain JavaScript does.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.openapi.fileTypes.LanguageFileType

object TypeScriptLanguageDialect : JSLanguageDialect("TypeScript", DialectOptionHolder.TS) {
  override fun getAssociatedFileType(): LanguageFileType = TypeScriptFileType

  /**
   * Either check is enough, so TypeScript meets every dialect level that JavascriptLanguage meets,
   * as well as its own.
   */
  override fun isAtLeast(other: JSLanguageDialect): Boolean = super.isAtLeast(other) || JavascriptLanguage.isAtLeast(other)
}
