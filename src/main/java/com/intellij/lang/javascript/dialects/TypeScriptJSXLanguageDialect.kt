/*
 * Declares the TypeScript JSX dialect, tied to the TSX option holder and file type.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.TypeScriptJSXFileType
import com.intellij.openapi.fileTypes.LanguageFileType

object TypeScriptJSXLanguageDialect: JSLanguageDialect(
    "TypeScript JSX", DialectOptionHolder.TSX, JavaScriptSupportLoader.TYPESCRIPT,"text/tsx", "tsx") {
  override fun getAssociatedFileType(): LanguageFileType = TypeScriptJSXFileType.INSTANCE

  /**
   * Besides what the base check allows, this dialect also counts as at least any dialect that
   * ECMAScript 6 is at least.
   */
  override fun isAtLeast(other: JSLanguageDialect) = super.isAtLeast(other) || JavaScriptSupportLoader.ECMA_SCRIPT_6.isAtLeast(other)
}
