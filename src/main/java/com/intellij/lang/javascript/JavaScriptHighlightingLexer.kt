/*
 * Builds the highlighting lexer for JavaScript dialects. A JSFlexAdapter base lexer is given
 * layers that re-lex string literals, template parts and doc comments into finer tokens. The
 * constructor picks each string layer's escape set and flags from the dialect options. The
 * companion object builds the shared escape string once.
 */
package com.intellij.lang.javascript

import com.intellij.lexer.LayeredLexer
import com.intellij.openapi.components.service
import com.intellij.psi.tree.IElementType

class JavaScriptHighlightingLexer(optionHolder: DialectOptionHolder) : LayeredLexer(JSFlexAdapter(optionHolder, true)) {
  init {
    // ECMA4 dialects get only "/" here; every other dialect gets the full ESCAPES set built below.
    val escapes = if (!optionHolder.isECMA4) ESCAPES else "/"

    this.registerSelfStoppingLayer(
      JSStringLiteralLexer('"', JSTokenTypes.STRING_LITERAL, escapes, !optionHolder.isECMA4, optionHolder.isJavaScript || optionHolder.isTypeScript, false),
      arrayOf(JSTokenTypes.STRING_LITERAL),
      IElementType.EMPTY_ARRAY)
    this.registerSelfStoppingLayer(
      JSStringLiteralLexer('\uFFFF', JSTokenTypes.STRING_TEMPLATE_PART, escapes, !optionHolder.isECMA4, optionHolder.isJavaScript || optionHolder.isTypeScript, true),
      arrayOf(JSTokenTypes.STRING_TEMPLATE_PART),
      IElementType.EMPTY_ARRAY)
    this.registerSelfStoppingLayer(
      JSStringLiteralLexer('\'', JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, escapes, !optionHolder.isECMA4, optionHolder.isJavaScript || optionHolder.isTypeScript, false),
      arrayOf(JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL),
      IElementType.EMPTY_ARRAY)

    // Doc comments go to a lexer made by the BasicJSDocLexerFactory service, with DOC_COMMENT_END
    // as the token that stops this layer.
    registerSelfStoppingLayer(service<BasicJSDocLexerFactory>().create(true),
                              arrayOf(JSElementTypes.DOC_COMMENT),
                              arrayOf(JSDocTokenTypes.DOC_COMMENT_END))
  }

  companion object {
    private val ESCAPES: String

    init {
      val builder = StringBuilder()
      builder.append("/")
      // Keeps codes 1 to 254 except 'x', 'u', decimal digits and line breaks: for example 'n'
      // (110) is kept and '7' (55) is dropped.
      for (code in 1..254) {
        val c = code.toChar()
        if (c != 'x' && c != 'u' && !Character.isDigit(c) && c != '\n' && c != '\r') {
          builder.append(c)
        }
      }
      ESCAPES = builder.toString()
    }
  }
}
