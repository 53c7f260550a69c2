/*
 * Lexes JSDoc with the generated flex lexer, merging adjacent tokens whose types are in
 * TOKENS_TO_MERGE.
 */
package com.intellij.lang.javascript

import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.MergingLexerAdapter

class JSDocLexer(highlightMode: Boolean = false)
  : MergingLexerAdapter(FlexAdapter(_JSDocLexer(highlightMode)), JSDocTokenTypes.TOKENS_TO_MERGE)
