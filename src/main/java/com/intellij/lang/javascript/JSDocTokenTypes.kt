package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import kotlin.jvm.JvmField

/**
 * Tokens of JSDoc comments. Whitespace outside tag values is the platform's WHITE_SPACE; the type in
 * braces after a tag comes as JavaScript tokens, except in highlight mode, where it is comment data.
 */
object JSDocTokenTypes {
  @JvmField
  val DOC_COMMENT_START: IElementType = JSElementType("DOC_COMMENT_START")

  @JvmField
  val DOC_COMMENT_END: IElementType = JSElementType("DOC_COMMENT_END")

  /**
   * The asterisk that starts a line of the comment.
   */
  @JvmField
  val DOC_COMMENT_LEADING_ASTERISK: IElementType = JSElementType("DOC_COMMENT_LEADING_ASTERISK")

  @JvmField
  val DOC_COMMENT_DATA: IElementType = JSElementType("DOC_COMMENT_DATA")

  /**
   * The name of a tag with its leading @.
   */
  @JvmField
  val DOC_TAG_NAME: IElementType = JSElementType("DOC_TAG_NAME")

  @JvmField
  val DOC_TAG_FORCED: IElementType = JSElementType("DOC_TAG_FORCED")

  /**
   * A line break inside the type of a tag, with the leading asterisk of the next line.
   */
  @JvmField
  val DOC_WHITESPACE: IElementType = JSElementType("DOC_WHITESPACE")

  @JvmField
  val DOC_INLINE_TAG_START: IElementType = JSElementType("DOC_INLINE_TAG_START")

  @JvmField
  val DOC_INLINE_TAG_END: IElementType = JSElementType("DOC_INLINE_TAG_END")

  /**
   * Holds only comment data and whitespace; tag names, asterisks and DOC_WHITESPACE stay separate
   * tokens.
   */
  @JvmField
  val TOKENS_TO_MERGE: TokenSet = TokenSet.create(DOC_COMMENT_DATA, JSTokenTypes.WHITE_SPACE)
}
