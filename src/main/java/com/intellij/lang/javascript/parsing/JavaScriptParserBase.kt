/*
 * Gives JavaScript sub-parsers shared access to the owning parser, its PsiBuilder and dialect
 * checks. Subclasses read tokens through the builder, test identifiers and query the raw text of
 * the current token. The companion object sends line-break queries to LineTerminators. It also
 * offers a match-or-report helper and two binders that pull a preceding doc comment into a node.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiBuilderUtil
import com.intellij.lang.WhitespacesAndCommentsBinder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.openapi.util.Key
import com.intellij.psi.tree.IElementType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.PropertyKey

open class JavaScriptParserBase<T : JavaScriptParser> protected constructor(@JvmField val parser: T) {

  @JvmField
  protected val builder: PsiBuilder = parser.builder

  protected val isECMAL4: Boolean
    get() = parser.dialect.isECMA4

  protected val isECMA6: Boolean
    get() = parser.dialect.isECMA6

  protected val isJavaScript: Boolean
    get() = parser.dialect.isJavaScript()

  protected fun isJSorTS(): Boolean {
    val dialect = parser.dialect
    return dialect.isJavaScript() || dialect.isTypeScript
  }

  protected fun isIdentifierToken(tokenType: IElementType?): Boolean {
    // Plain and private identifiers are accepted directly; anything else is left to the parser, so
    // dialects can widen what counts as an identifier.
    return tokenType === JSTokenTypes.IDENTIFIER || tokenType === JSTokenTypes.PRIVATE_IDENTIFIER || parser.isIdentifierToken(tokenType)

  }

  protected val tokenCharSequence: CharSequence?
    get() = if (builder.eof()) null else PsiBuilderUtil.rawTokenText(builder, 0)

  enum class ForceContext {
    Type,
    TypeAllowEmpty,
    Parameter
  }

  companion object {
    @JvmField
    val FORCE_CONTEXT_KEY: Key<ForceContext> = Key.create<ForceContext>("FORCE_CONTEXT")

    @JvmField
    var MAX_TREE_DEPTH: Int = 100

    @JvmStatic
    fun hasLineTerminatorBefore(builder: PsiBuilder): Boolean {
      return LineTerminators.hasLineTerminatorBefore(builder)
    }

    @JvmStatic
    fun hasLineTerminatorAfter(builder: PsiBuilder): Boolean {
      return LineTerminators.hasLineTerminatorAfter(builder)
    }

    @JvmStatic
    fun hasLineTerminator(builder: PsiBuilder, at: Int): Boolean {
      return LineTerminators.hasLineTerminator(builder, at)
    }

    @JvmStatic
    fun checkMatches(builder: PsiBuilder, token: IElementType, @PropertyKey(resourceBundle = "messages.JavaScriptParserBundle") errorMessageKey: String): Boolean {
      // The lexer advances only on a match. On a mismatch the error is recorded but the token is
      // not consumed, so the caller keeps parsing from the same token.
      if (builder.getTokenType() === token) {
        builder.advanceLexer()
        return true
      }
      builder.error(JavaScriptParserBundle.message(errorMessageKey))
      return false
    }

    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT: WhitespacesAndCommentsBinder = JSDocBinder(true)

    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK: WhitespacesAndCommentsBinder = JSDocBinder(false)
  }

  /**
   * Walks back from the node's left edge over whitespace and line comments, and binds the node to
   * a doc comment if it reaches one. When extra line breaks are not allowed, whitespace with two
   * or more newlines stops the walk, so a doc comment followed by a blank line stays detached.
   */
  private class JSDocBinder(private val myAllowExtraLineBreak: Boolean) : WhitespacesAndCommentsBinder {
    override fun getEdgePosition(
      tokens: List<IElementType>,
      atStreamEdge: Boolean,
      getter: WhitespacesAndCommentsBinder.TokenTextGetter
    ): Int {
      // Example: for [DOC_COMMENT, WHITE_SPACE "\n"], index 1 is skipped and index 0 is the doc
      // comment, so 0 is returned. Without a doc comment, returning tokens.size binds nothing.
      var i = tokens.size - 1
      var tokenType = if (i >= 0) tokens.get(i) else null
      while (tokenType === JSTokenTypes.WHITE_SPACE || tokenType === JSTokenTypes.END_OF_LINE_COMMENT) {
        if (!myAllowExtraLineBreak && tokenType === JSTokenTypes.WHITE_SPACE) {
          val tokenText = getter.get(i)
          var count = 0
          run {
            var i = 0
            val tokenTextLength = tokenText.length
            while (i < tokenTextLength) {
              if (tokenText.get(i) == '\n') {
                count++
              }
              ++i
            }
          }
          if (count > 1) {
            break
          }
        }
        i--
        tokenType = if (i >= 0) tokens.get(i) else null
      }
      if (tokenType === JSElementTypes.DOC_COMMENT) {
        return i
      }
      return tokens.size
    }
  }
}
