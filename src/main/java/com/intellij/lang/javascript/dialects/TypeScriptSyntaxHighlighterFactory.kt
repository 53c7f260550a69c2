/*
 * Returns a new TypeScript highlighter for every request, whatever project or file is passed, and
 * either may be null.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.highlighting.TypeScriptHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class TypeScriptSyntaxHighlighterFactory : SyntaxHighlighterFactory() {

  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter {
    return TypeScriptHighlighter()
  }
}
