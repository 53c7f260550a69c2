/*
 * Chooses a syntax highlighter per file from the JavaScript dialect detected for it, falling back
 * to JS with JSX when none is found. ECMAScript 6 dialects get the ECMA6 highlighter and others
 * get the base JSHighlighter.
 */
package com.intellij.lang.javascript

import com.intellij.lang.javascript.dialects.ECMA6SyntaxHighlighterFactory
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class JSSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
  companion object {
    @JvmField val DEFAULT_HIGHLIGHTER_DIALECT: DialectOptionHolder = DialectOptionHolder.JS_WITH_JSX

    /**
     * Returns null without detecting when either the project or the file is missing, and also when
     * detection finds no dialect.
     */
    @JvmStatic
    protected fun detectDialectFromVirtualFile(project: Project?, virtualFile: VirtualFile?): DialectOptionHolder? =
      if (virtualFile == null || project == null) null else BasicDialectDetector.getLanguageDialect(virtualFile, project)?.optionHolder
  }

  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter {
    val dialect = detectDialectFromVirtualFile(project, virtualFile) ?: DEFAULT_HIGHLIGHTER_DIALECT

    return if (dialect.isECMA6) ECMA6SyntaxHighlighterFactory.ECMA6SyntaxHighlighter(dialect)
    else JSHighlighter(dialect)
  }
}
