package com.intellij.lang.javascript

import com.intellij.lexer.Lexer

/**
 * Application service that makes the lexers of JSDoc comments.
 */
interface BasicJSDocLexerFactory {
  /**
   * In highlight mode the type in braces comes as comment data, not as JavaScript tokens.
   */
  fun create(highlightMode: Boolean): Lexer
}
