package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSLexerUtil
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lexer.FlexLexer
import com.intellij.psi.tree.IElementType

/**
 * Support of the grammars that tell, right after a `<` in a file with JSX, whether type parameters
 * or a tag follow. They read a lexer started after the `<`, never a tree.
 */
object JSTagOrGenericUtil {
  enum class ElementType {
    /** Type parameters of a generic arrow function: `<T,>(x: T) => x`. */
    GENERICS,
    /** Either: `<T>(x) => x` reads as both. */
    TAG_OR_GENERICS,
    /**
     * Anything else, including a list not followed by parameters and an arrow.
     */
    TAG
  }

  /** The tokens after the `<`, read on demand without comments and whitespace. */
  class State(private val lexer: FlexLexer) {
    var lastElementType: ElementType? = null
    /**
     * Tokens read so far, indexed by position; once the lexer has ended, every later slot is null
     * and the lexer is not touched again.
     */
    private val tokens = ArrayList<IElementType?>()
    var position: Int = 0

    fun at(offset: Int): IElementType? {
      // This reads just far enough: at(2) at position 3 fills up to index 5.
      while (tokens.size <= position + offset) {
        tokens.add(if (tokens.isNotEmpty() && tokens.last() == null) null else JSLexerUtil.skipCommentsAndWhitespaces(lexer))
      }
      return tokens[position + offset]
    }

    fun current(): IElementType? = at(0)

    fun advance() {
      position++
    }
  }

  /**
   * Reads one type parameter: a name, a bound (`extends T`, or `: T` in Flow) and a default
   * (`= T`). Answers false when the tokens cannot be one.
   */
  fun parseTypeParameter(state: State, isFlow: Boolean): Boolean {
    if (state.current() !== JSTokenTypes.IDENTIFIER) return false
    state.advance()
    val bound = state.current()
    if (bound === JSTokenTypes.EXTENDS_KEYWORD || isFlow && bound === JSTokenTypes.COLON) {
      state.advance()
      val next = state.current()
      // A bound keyword followed by no type is not a type parameter.
      if (next === JSTokenTypes.EQ || next === JSTokenTypes.GT || next == null) return false
      if (!skipType(state)) return false
    }
    if (state.current() === JSTokenTypes.EQ) {
      state.advance()
      if (!skipType(state)) return false
    }
    return true
  }

  /** Skips a type up to a `,`, `=` or `>` outside brackets. */
  private fun skipType(state: State): Boolean {
    var depth = 0
    var empty = true
    while (true) {
      val tokenType = state.current() ?: return false
      // A stop token at depth 0 ends the type; nothing before it means an empty type, as in `T
      // extends >`.
      if (depth == 0 && (tokenType === JSTokenTypes.COMMA || tokenType === JSTokenTypes.GT || tokenType === JSTokenTypes.EQ)) return !empty
      when (tokenType) {
        JSTokenTypes.LT, JSTokenTypes.LPAR, JSTokenTypes.LBRACKET, JSTokenTypes.LBRACE -> depth++
        JSTokenTypes.GT, JSTokenTypes.RPAR, JSTokenTypes.RBRACKET, JSTokenTypes.RBRACE -> depth--
      }
      // A closer without an opener means the tokens are not a type.
      if (depth < 0) return false
      empty = false
      state.advance()
    }
  }

  /** Skips the parenthesized parameters; an arrow or a return type must follow them. */
  private fun isArrowAfterParameters(state: State): Boolean {
    var depth = 0
    while (true) {
      val tokenType = state.current() ?: return false
      if (tokenType === JSTokenTypes.LPAR) depth++ else if (tokenType === JSTokenTypes.RPAR) depth--
      state.advance()
      // The caller starts on `(`, so depth 0 here is its matching `)`.
      if (depth == 0) break
    }
    // This accepts `(x) =>` or a return type, as in `(x): T =>`.
    return state.current() === JSTokenTypes.EQGT || state.current() === JSTokenTypes.COLON
  }

  /** The list after the `<` up to its `>`; the kind found is left in the state. */
  fun parseTypeParameterList(state: State, isFlow: Boolean): Boolean {
    var hasComma = false
    var hasBound = false
    while (true) {
      val start = state.position
      if (!parseTypeParameter(state, isFlow)) return false
      // A bare name takes one token; more means a bound or a default.
      if (state.position - start > 1) hasBound = true
      if (state.current() !== JSTokenTypes.COMMA) break
      hasComma = true
      state.advance()
      // A trailing comma, as in `<T,>`, is allowed.
      if (state.current() === JSTokenTypes.GT) break
    }
    if (state.current() !== JSTokenTypes.GT) return false
    state.advance()
    val arrowFollows = state.current() === JSTokenTypes.LPAR && isArrowAfterParameters(state)
    state.lastElementType = when {
      // A comma cannot follow a tag name, so the list is generic.
      hasComma -> ElementType.GENERICS
      arrowFollows && (hasBound || isFlow) -> ElementType.GENERICS
      // `<T>(x) => x` with no bound reads as both.
      arrowFollows -> ElementType.TAG_OR_GENERICS
      else -> ElementType.TAG
    }
    return true
  }
}
