/*
 * Lookahead helpers for JavaScript parsing: they tell a generic argument list from a tag after a
 * `<`, and skip a balanced brace block. canBeGenericArgumentList and skipCommentsAndWhitespaces
 * advance the FlexLexer they receive, so its tokens are consumed. lookAheadOfLt hands the lexer to
 * a generated grammar through a State and reads back the last element type it recorded.
 */
package com.intellij.lang.javascript

import com.intellij.lang.javascript.JSTokenTypes.ANY_IDENTIFIER
import com.intellij.lang.javascript.JSTokenTypes.AS_KEYWORD
import com.intellij.lang.javascript.JSTokenTypes.COLON
import com.intellij.lang.javascript.JSTokenTypes.COLON_COLON
import com.intellij.lang.javascript.JSTokenTypes.COMMA
import com.intellij.lang.javascript.JSTokenTypes.DOT
import com.intellij.lang.javascript.JSTokenTypes.DOT_DOT
import com.intellij.lang.javascript.JSTokenTypes.DOT_DOT_DOT
import com.intellij.lang.javascript.JSTokenTypes.EXTENDS_KEYWORD
import com.intellij.lang.javascript.JSTokenTypes.GT
import com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER
import com.intellij.lang.javascript.JSTokenTypes.IN_KEYWORD
import com.intellij.lang.javascript.JSTokenTypes.IS_KEYWORD
import com.intellij.lang.javascript.JSTokenTypes.LBRACE
import com.intellij.lang.javascript.JSTokenTypes.LBRACKET
import com.intellij.lang.javascript.JSTokenTypes.LPAR
import com.intellij.lang.javascript.JSTokenTypes.OPERATIONS
import com.intellij.lang.javascript.JSTokenTypes.RBRACE
import com.intellij.lang.javascript.JSTokenTypes.RBRACKET
import com.intellij.lang.javascript.JSTokenTypes.RPAR
import com.intellij.lang.javascript.JSTokenTypes.SEMICOLON
import com.intellij.lang.javascript.JSTokenTypes.WHITE_SPACE
import com.intellij.lang.javascript.parsing.JSTagOrGenericFlowParser
import com.intellij.lang.javascript.parsing.JSTagOrGenericParser
import com.intellij.lang.javascript.parsing.JSTagOrGenericUtil
import com.intellij.lexer.FlexLexer
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

import java.io.IOException

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object JSLexerUtil {
  /**
   * Union of the listed punctuation, bracket and identifier tokens with every OPERATIONS token
   * except the is, as and in keywords.
   */
  @JvmField
  val SKIP_WORDS_SCAN_SET: TokenSet = TokenSet.orSet(
    TokenSet.create(WHITE_SPACE, DOT, SEMICOLON, LBRACE, RBRACE,
                    LPAR, RPAR, COLON, COLON_COLON, ANY_IDENTIFIER, LBRACKET, RBRACKET, DOT_DOT, DOT_DOT_DOT),
    TokenSet.andNot(OPERATIONS, TokenSet.create(IS_KEYWORD, AS_KEYWORD, IN_KEYWORD))
  )

  /**
   * Reads at most two significant tokens: the first must be IDENTIFIER, the second GT or COMMA, or
   * EXTENDS_KEYWORD when not Flow, or COLON when Flow. Example: `T extends` is true only with
   * isFlow false, `T:` only with isFlow true, and `T =` is false.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun canBeGenericArgumentList(lexer: FlexLexer, isFlow: Boolean): Boolean {
    var next = skipCommentsAndWhitespaces(lexer)
    if (next !== IDENTIFIER) {
      return false
    }

    next = skipCommentsAndWhitespaces(lexer)
    return next === GT || next === COMMA ||
           !isFlow && next === EXTENDS_KEYWORD  || isFlow && next === COLON
  }

  /**
   * Runs the Flow or plain grammar, then maps GENERICS to OTHER, TAG_OR_GENERICS to
   * TAG_OR_GENERIC_PARAMETER, and any other value to TAG.
   */
  @JvmStatic
  fun lookAheadOfLt(isFlow: Boolean, lexer: FlexLexer): LookAheadOfLtResult {
    val state = JSTagOrGenericUtil.State(lexer)
    if (isFlow) {
      JSTagOrGenericFlowParser.parse_root_(null, state, 0)
    }
    else {
      JSTagOrGenericParser.parse_root_(null, state, 0)
    }

    return when (state.lastElementType) {
      JSTagOrGenericUtil.ElementType.GENERICS -> LookAheadOfLtResult.OTHER
      JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS -> LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER
      else -> LookAheadOfLtResult.TAG
    }
  }

  /**
   * Advances at least once and returns the first token not in COMMENTS_AND_WHITESPACES.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun skipCommentsAndWhitespaces(lexer: FlexLexer): IElementType? {
    if (lexer.yystate() == -1) return null // YYEOF

    var next = lexer.advance()

    while (JSElementTypes.COMMENTS_AND_WHITESPACES.contains(next)) {
      next = lexer.advance()
    }

    return next
  }

  /**
   * The first next() is unchecked, so the iterator must not be empty. For `{ { } }` the balance
   * goes 1, 2, 1, 0, and the result is true with the closing brace consumed.
   */
  @JvmStatic
  fun advanceBlockStatement(tokenIterator: Iterator<IElementType>): Boolean {
    var tokenType = tokenIterator.next()
    if (tokenType !== LBRACE) return false

    var pos = 0
    var balance = 1

    while (balance > 0) {
      // Checks for cancellation on the first pass and every thousandth one after it.
      if (pos++ % 1000 == 0) {
        ProgressManager.checkCanceled()
      }
      if (!tokenIterator.hasNext()) return false // tokens ended before the block was closed

      tokenType = tokenIterator.next()
      if (tokenType === LBRACE) balance++
      else if (tokenType === RBRACE) balance--
    }

    return true
  }

  enum class LookAheadOfLtResult {
    TAG,
    TAG_OR_GENERIC_PARAMETER,
    OTHER
  }
}
