/*
 * Decides whether a line break separates the current token from a neighbour by scanning the raw
 * lexemes beside it in the original text. The scan passes over whitespace, heredoc bounds and
 * comments, and stops at the first token of any other kind.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.tree.IElementType

/**
 * operates on raw lexemes
 */
object LineTerminators {
  fun hasLineTerminatorBefore(builder: PsiBuilder): Boolean {
    val tokenType = builder.getTokenType()
    // End of input and closing braces are treated as preceded by a line break even when the text
    // has none.
    if (tokenType == null || tokenType === JSTokenTypes.RBRACE || tokenType === JSTokenTypes.OR_RBRACE) {
      return true
    }
    return hasLineTerminator(builder, -1)
  }

  fun hasLineTerminatorAfter(builder: PsiBuilder): Boolean {
    return hasLineTerminator(builder, 1)
  }

  fun hasLineTerminator(builder: PsiBuilder, at: Int): Boolean {
    var at = at
    var boundElementType: IElementType? = builder.rawLookup(at)
    // A negative position scans leftwards and a positive one scans rightwards. Each step moves one
    // token further from the current token.
    while (boundElementType === JSTokenTypes.WHITE_SPACE || boundElementType === JSTokenTypes.HEREDOC_BOUND || JSElementTypes.COMMENTS.contains(
        boundElementType
      )
    ) {
      var start = builder.rawTokenTypeStart(at)
      val end = builder.rawTokenTypeStart(at + 1)
      val sequence = builder.getOriginalText()
      while (start < end) {
        // These are the ECMAScript line terminators: CR, LF, U+2028 and U+2029.
        when (sequence.get(start)) {
          '\r', '\n', 0x2028.toChar(), 0x2029.toChar() -> return true
        }
        ++start
      }

      at = if (at < 0) at - 1 else at + 1
      boundElementType = builder.rawLookup(at)
    }
    return false
  }
}
