/*
 * Supplies the syntax highlighter for ECMAScript 6 files. The factory picks the dialect options
 * for the given file and builds a highlighter from them. That highlighter colors template string
 * parts and arrow tokens its own way and leaves every other token to the base JavaScript
 * highlighter.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSKeywordSets
import com.intellij.lang.javascript.JSSyntaxHighlighterFactory
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

class ECMA6SyntaxHighlighterFactory : JSSyntaxHighlighterFactory() {
  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter {
    // When no dialect is detected for the file, the ECMAScript 6 options are used as the fallback.
    val languageDialect = detectDialectFromVirtualFile(project, virtualFile) ?: ECMA6LanguageDialect.getOptionHolder()
    return ECMA6SyntaxHighlighter(languageDialect)
  }

  open class ECMA6SyntaxHighlighter(optionHolder: DialectOptionHolder) : JSHighlighter(optionHolder) {
    companion object {
      private val KEY_MAP = mapOf(
          JSTokenTypes.STRING_TEMPLATE_PART to JSHighlighter.JS_STRING,
          JSTokenTypes.EQGT                 to JSHighlighter.FUNCTION_ARROW)
    }

    override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
      // Only the two mapped tokens are overridden here, and pack wraps the single key into the
      // array the API expects.
      if (KEY_MAP.containsKey(tokenType)) {
        return SyntaxHighlighterBase.pack(KEY_MAP[tokenType])
      }

      return super.getTokenHighlights(tokenType)
    }

    /**
     * Keywords come from the ES6 reserved word set.
     */
    override fun getKeywords(): TokenSet = JSKeywordSets.ES6_RESERVED_WORDS
  }
}
