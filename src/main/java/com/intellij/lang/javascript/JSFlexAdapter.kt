/*
 * Wraps the generated JavaScript lexer so that runs of same-typed fragment tokens come out as
 * single tokens and lexer state is reported in a form that is safe to restart from. The
 * FlexAdapter is built over a lexer from the dialect option holder. Merging happens in
 * MyMergeFunction, while start and getState reach the underlying _JavaScriptLexer through flex.
 */
package com.intellij.lang.javascript

import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.FlexLexer
import com.intellij.lexer.Lexer
import com.intellij.lexer.MergeFunction
import com.intellij.lexer.MergingLexerAdapterBase
import com.intellij.psi.tree.IElementType

class JSFlexAdapter @JvmOverloads constructor(
  optionHolder: DialectOptionHolder,
  highlightMode: Boolean = false,
  jsDocTypesMode: Boolean = false,
) : MergingLexerAdapterBase(FlexAdapter(optionHolder.createLexer(highlightMode, jsDocTypesMode) as FlexLexer)) {
  private class MyMergeFunction : MergeFunction {
    override fun merge(type: IElementType, originalLexer: Lexer): IElementType {
      // A string literal part absorbs the following part tokens and is always reported as
      // STRING_LITERAL.
      if (type === JSTokenTypes.STRING_LITERAL_PART) {
        while (originalLexer.tokenType === type) {
          originalLexer.advance()
        }
        return JSTokenTypes.STRING_LITERAL
      }
      // Heredoc bodies, XML tag content and template parts keep their type but absorb the
      // following tokens of that same type; for example, three STRING_TEMPLATE_PART tokens in a
      // row come out as one.
      if (type === JSTokenTypes.HEREDOC_BODY || type === JSTokenTypes.XML_TAG_CONTENT ||
          type === JSTokenTypes.STRING_TEMPLATE_PART) {
        while (originalLexer.tokenType === type) {
          originalLexer.advance()
        }
      }
      return type
    }
  }

  private val mergeFunction: MergeFunction = MyMergeFunction()

  override fun getMergeFunction(): MergeFunction = mergeFunction

  private val flex: _JavaScriptLexer
    get() {
      @Suppress("RedundantCast")
      return (original as FlexAdapter).flex as _JavaScriptLexer
    }

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    super.start(buffer, startOffset, endOffset, initialState)
    // After super.start has set the buffer and position, clearState resets the lexer's own extra
    // state, so each start begins with that state cleared.
    flex.clearState()
  }

  override fun getState(): Int {
    val state = super.getState()
    // A state of 0 is passed on only when the lexer says it can restart at this point. Otherwise
    // nonRestartableInitialState is returned, so a caller resuming here does not mistake the
    // position for the initial state.
    if (state == 0) {
      val flex = flex
      if (!flex.isRestartableState) {
        return flex.nonRestartableInitialState
      }
    }
    return state
  }
}
