/*
 * Builds the tree of one doc comment from the tokens of the JSDoc lexer. parseJSDoc opens the root
 * node, steps over the opening token, reads a leading description, then one tag for each tag-name
 * token, and finally consumes whatever is left up to the closing token. A description runs until a
 * tag name, the closing token or the end of input, and inline tags inside it become their own
 * nodes. A tag may carry a braced type, handed to the JSDoc type parser on the same builder, then
 * a namepath if its definition has one, then its own description.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.BasicElementTypeFactory
import com.intellij.lang.javascript.BasicJSDocElementTypesSupplierService
import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.ecmascript6.parsing.JSDocTypePsiTypeParser
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * Parses a doc comment lexed by the JSDoc lexer: the description, then block tags with their type
 * in braces, namepath and description; inline tags `{@link ...}` inside descriptions. Types are
 * parsed with the JSDoc type grammar.
 */
object JSDocParsing {
  /**
   * The element types are looked up by name from this factory on first use, not when the object is
   * loaded.
   */
  private val factory = BasicElementTypeFactory(BasicJSDocElementTypesSupplierService::class)
  private val DOC_DESCRIPTION: IElementType by lazy { factory.getElementType("DOC_DESCRIPTION") }
  private val DOC_TAG: IElementType by lazy { factory.getElementType("DOC_TAG") }
  private val DOC_TAG_TYPE: IElementType by lazy { factory.getElementType("DOC_TAG_TYPE") }
  private val DOC_TAG_NAMEPATH: IElementType by lazy { factory.getElementType("DOC_TAG_NAMEPATH") }
  private val DOC_INLINE_TAG: IElementType by lazy { factory.getElementType("DOC_INLINE_TAG") }

  /**
   * Marked as comment tokens, leading asterisks and whitespace are stepped over by the builder, so
   * the loops below only see content tokens.
   */
  private val SKIPPED_TOKENS = TokenSet.create(JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK, JSDocTokenTypes.DOC_WHITESPACE)

  @JvmStatic
  fun parseJSDoc(builder: PsiBuilder) {
    builder.enforceCommentTokens(SKIPPED_TOKENS)
    val root = builder.mark()
    // The opening token is optional; without it, parsing starts at the description.
    if (builder.tokenType === JSDocTokenTypes.DOC_COMMENT_START) builder.advanceLexer()
    parseDescription(builder)
    while (builder.tokenType === JSDocTokenTypes.DOC_TAG_NAME) {
      parseTag(builder)
    }
    // Tokens that stop the tag loop but are not tag names are consumed here, so the root node
    // reaches the end of the comment.
    while (!builder.eof() && builder.tokenType !== JSDocTokenTypes.DOC_COMMENT_END) {
      builder.advanceLexer()
    }
    if (builder.tokenType === JSDocTokenTypes.DOC_COMMENT_END) builder.advanceLexer()
    root.done(JSElementTypes.DOC_COMMENT)
  }

  @JvmStatic
  fun isInsideJSDoc(element: PsiElement): Boolean {
    var node: ASTNode? = element.node
    while (node != null) {
      if (node.elementType === JSElementTypes.DOC_COMMENT) return true
      node = node.treeParent
    }
    return false
  }

  private fun isDescriptionEnd(builder: PsiBuilder): Boolean {
    val tokenType = builder.tokenType
    // A null token type means the input is exhausted, so a description also ends there.
    return tokenType == null || tokenType === JSDocTokenTypes.DOC_TAG_NAME || tokenType === JSDocTokenTypes.DOC_COMMENT_END
  }

  private fun parseDescription(builder: PsiBuilder) {
    // An empty description makes no node at all rather than an empty one.
    if (isDescriptionEnd(builder)) return
    val description = builder.mark()
    while (!isDescriptionEnd(builder)) {
      if (builder.tokenType === JSDocTokenTypes.DOC_INLINE_TAG_START) parseInlineTag(builder) else builder.advanceLexer()
    }
    description.done(DOC_DESCRIPTION)
  }

  /** `{@link namepath text}` */
  private fun parseInlineTag(builder: PsiBuilder) {
    // Called on the inline start token. For `{@link Foo more text}` the start and the tag name are
    // consumed, Foo becomes the namepath, and the rest is skipped up to the inline end. An
    // unclosed inline tag stops before the comment end token, leaving it for parseJSDoc.
    val tag = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType === JSDocTokenTypes.DOC_TAG_NAME) {
      builder.advanceLexer()
      if (builder.tokenType === JSDocTokenTypes.DOC_COMMENT_DATA) {
        val namepath = builder.mark()
        builder.advanceLexer()
        namepath.done(DOC_TAG_NAMEPATH)
      }
    }
    while (!builder.eof() && builder.tokenType !== JSDocTokenTypes.DOC_INLINE_TAG_END && builder.tokenType !== JSDocTokenTypes.DOC_COMMENT_END) {
      builder.advanceLexer()
    }
    if (builder.tokenType === JSDocTokenTypes.DOC_INLINE_TAG_END) builder.advanceLexer()
    tag.done(DOC_INLINE_TAG)
  }

  private fun parseTag(builder: PsiBuilder) {
    val tag = builder.mark()
    // The first character of the tag-name token is dropped, so "@param" gives "param"; null text
    // gives an empty name.
    val name = builder.tokenText?.substring(1) ?: ""
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.LBRACE) parseTagType(builder)
    // Data after the tag becomes a namepath only for tags whose definition has one; otherwise it
    // is left to the tag's description.
    if (builder.tokenType === JSDocTokenTypes.DOC_COMMENT_DATA && JSDocBlockTags.definitionFor(name).hasNamepath()) {
      val namepath = builder.mark()
      val first = builder.tokenText ?: ""
      builder.advanceLexer()
      // A bracketed name split across data tokens, such as "[opt" then "value]", is consumed up to
      // the token holding "]". A first token like "[opt]" is the whole namepath, and the loop also
      // stops at the first token that is not data.
      if (first.startsWith("[") && !first.contains("]")) {
        while (builder.tokenType === JSDocTokenTypes.DOC_COMMENT_DATA) {
          val text = builder.tokenText ?: ""
          builder.advanceLexer()
          if (text.contains("]")) break
        }
      }
      namepath.done(DOC_TAG_NAMEPATH)
    }
    // The text after the tag, up to the next tag name, belongs to this tag node.
    parseDescription(builder)
    tag.done(DOC_TAG)
  }

  /** `{Type}`: JSDoc prefixes (`?`, `!`, `...`) and the `=` suffix around a type of the JSDoc grammar. */
  private fun parseTagType(builder: PsiBuilder) {
    val type = builder.mark()
    builder.advanceLexer()
    // Any number of prefixes is consumed before the type itself.
    while (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EXCL || builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
    }
    // An empty `{}` never reaches the type parser.
    if (builder.tokenType !== JSTokenTypes.RBRACE) {
      // The type parser shares this builder, so its nodes nest inside the DOC_TAG_TYPE node.
      val parser = ES6Parser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder)
      JSDocTypePsiTypeParser(parser).parseType()
    }
    // Tokens left after the type, such as the `=` suffix, are skipped up to the matching brace.
    // For `{T=}` the `=` is skipped, then the `}` at depth 0 is consumed. With a leftover `{a}}`,
    // the `{` raises depth to 1, the first `}` drops it to 0, and the second `}` ends the type.
    var depth = 0
    while (!builder.eof() && builder.tokenType !== JSDocTokenTypes.DOC_COMMENT_END) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.LBRACE) depth++
      if (tokenType === JSTokenTypes.RBRACE && depth-- == 0) {
        builder.advanceLexer()
        break
      }
      builder.advanceLexer()
    }
    // An unclosed type stops before the comment end token, so parseJSDoc can still consume it.
    type.done(DOC_TAG_TYPE)
  }
}
