/*
 * Creates a JSDocLexer, passing the highlight mode straight through to it.
 */
package com.intellij.lang.javascript

import com.intellij.lexer.Lexer

class JSDocLexerFactory : BasicJSDocLexerFactory {
  override fun create(highlightMode: Boolean): Lexer {
    return JSDocLexer(highlightMode)
  }
}
