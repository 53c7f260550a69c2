/*
 * Parses one XML literal starting at the current token, together with the literals nested in it,
 * into nodes of the literal type chosen by the dialect. parseXmlLiteral handles either a nameless
 * list form or a named tag. A named tag runs through its name, its TSX type arguments and its
 * attributes, then ends with an empty-tag end or with children and a closing tag that must repeat
 * the name. parseChildren dispatches between nested literals, braced scripts and text, and stops
 * at any closing token so the caller can match it. Braced script is not parsed here but collapsed
 * into a single node.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.psi.tree.IElementType
import com.intellij.psi.xml.XmlTokenType

/**
 * XML literals: JSX elements and fragments, and E4X literals of the ActionScript dialect. Each
 * element is a literal expression node; `{...}` parts are collapsed into lazily parsed script
 * nodes.
 */
class JSXmlParser(private val parser: JavaScriptParser) {
  /**
   * Read from the owning parser on each access, so sub-parsers and this class always share one
   * builder.
   */
  private val builder get() = parser.builder

  /**
   * ECMA4 dialects get XML_LITERAL_EXPRESSION; every other dialect gets the JSX literal type.
   */
  private val literalType: IElementType
    get() = if (parser.dialect.optionHolder.isECMA4) JSElementTypes.XML_LITERAL_EXPRESSION else JSElementTypes.JSX_XML_LITERAL_EXPRESSION

  fun parseXmlLiteral() {
    val tag = builder.mark()
    // The list form has no name or attributes, only children up to the list end token.
    if (builder.tokenType === JSTokenTypes.XML_START_TAG_LIST) {
      builder.advanceLexer()
      parseChildren()
      if (builder.tokenType === JSTokenTypes.XML_END_TAG_LIST) {
        builder.advanceLexer()
      }
      else {
        // The error is reported with an empty name, since this form has none.
        parser.error("javascript.parser.message.expected.closing.tag", "")
      }
      tag.done(literalType)
      return
    }
    // Consumes the start-tag token before the name.
    builder.advanceLexer()
    val name = parseTagName()
    // Type arguments are only tried after a non-empty name.
    if (name.isNotEmpty()) parseTagTypeArguments()
    parseAttributes()
    if (builder.tokenType === JSTokenTypes.XML_EMPTY_TAG_END) {
      builder.advanceLexer()
      tag.done(literalType)
      return
    }
    // Without a tag end, the literal ends after its attributes and no children are read.
    if (!parser.checkMatches(JSTokenTypes.XML_TAG_END, "javascript.parser.message.expected.xml.tag.end")) {
      tag.done(literalType)
      return
    }
    parseChildren()
    if (builder.tokenType === JSTokenTypes.XML_END_TAG_START) {
      builder.advanceLexer()
      val closingName = parseTagName()
      // Names are compared as text. `<Foo.Bar>` closed by `</Foo>` reports an error naming
      // Foo.Bar, and the tag end is still checked.
      if (closingName != name) parser.error("javascript.parser.message.expected.closing.tag", name)
      parser.checkMatches(JSTokenTypes.XML_TAG_END, "javascript.parser.message.expected.xml.tag.end")
    }
    else if (builder.tokenType === JSTokenTypes.XML_END_TAG_LIST && name.isEmpty()) {
      // A tag whose name read as empty may also be closed by the list end token.
      builder.advanceLexer()
    }
    else {
      parser.error("javascript.parser.message.expected.closing.tag", name)
    }
    tag.done(literalType)
  }

  /** The name of a tag, which may be dotted (`Foo.Bar`) or namespaced (`svg:rect`); empty for a fragment. */
  private fun parseTagName(): String {
    // Name parts join only across a separator. For `svg:rect`, "svg" is appended, then ":" because
    // the name is no longer empty, then "rect" because the name ends with ":". A separator cannot
    // start a name.
    val name = StringBuilder()
    while (true) {
      val tokenType = builder.tokenType
      val isNamePart = tokenType === JSTokenTypes.XML_NAME || tokenType === JSTokenTypes.XML_TAG_NAME ||
                       parser.isIdentifierName(tokenType)
      val isSeparator = name.isNotEmpty() && (tokenType === JSTokenTypes.DOT || tokenType === JSTokenTypes.COLON ||
                                              tokenType === JSTokenTypes.MINUS)
      if (!isNamePart && !isSeparator) break
      // Two adjacent name tokens, as in `<div id`, end the name after "div", so "id" is read as an
      // attribute.
      if (isNamePart && name.isNotEmpty() && !name.endsWith(".") && !name.endsWith(":") && !name.endsWith("-")) break
      name.append(builder.tokenText)
      builder.advanceLexer()
    }
    return name.toString()
  }

  /** TSX type arguments of a tag: `<Select<Option> ...>`. */
  private fun parseTagTypeArguments() {
    // Only TypeScript dialects, and only when `<` follows the name.
    if (builder.tokenType !== JSTokenTypes.LT || !parser.isTypeScript) return
    val list = builder.mark()
    builder.advanceLexer()
    // Each argument is the run of tokens up to a `,` or `>` at depth 0. In `Map<K, V>` the comma
    // sits at depth 1 and stays inside, while the second `>` ends the argument.
    while (!builder.eof() && builder.tokenType !== JSTokenTypes.GT) {
      val argument = builder.mark()
      var depth = 0
      while (!builder.eof()) {
        val tokenType = builder.tokenType
        if (depth == 0 && (tokenType === JSTokenTypes.COMMA || tokenType === JSTokenTypes.GT)) break
        if (tokenType === JSTokenTypes.LT) depth++ else if (tokenType === JSTokenTypes.GT) depth--
        builder.advanceLexer()
      }
      // Collapsing turns the argument's tokens into a single node of the script type.
      argument.collapse(JSElementTypes.XML_JS_GENERIC_ARG_SCRIPT)
      // Steps over the comma between arguments, including a trailing one.
      if (builder.tokenType === JSTokenTypes.COMMA) builder.advanceLexer()
    }
    // At end of input this reports the missing `>`.
    parser.checkMatches(JSTokenTypes.GT, "javascript.parser.message.expected.gt")
    list.done(BasicTypeScriptElementTypes.TSX_TAG_TYPE_ARGUMENT_LIST)
  }

  /**
   * Braced parts among the attributes are read as embedded scripts. The loop ends at the first
   * token that is neither a brace nor a name, which is normally the tag end.
   */
  private fun parseAttributes() {
    while (true) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.XML_LBRACE) {
        parseEmbeddedScript()
      }
      else if (tokenType === JSTokenTypes.XML_NAME || tokenType === JSTokenTypes.XML_TAG_NAME || parser.isIdentifierName(tokenType)) {
        parseAttribute()
      }
      else {
        break
      }
    }
  }

  private fun parseAttribute() {
    val attribute = builder.mark()
    builder.advanceLexer()
    // Name continuations made of `:` or `-`, each followed by an optional name token, stay in the
    // same attribute.
    while (builder.tokenType === JSTokenTypes.COLON || builder.tokenType === JSTokenTypes.MINUS) {
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.XML_NAME || parser.isIdentifierName(builder.tokenType)) builder.advanceLexer()
    }
    // Both the XML equals token and the plain `=` start a value.
    if (builder.tokenType === JSTokenTypes.XML_ATTR_EQUAL || builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      // The value node wraps whichever form the value takes, even an erroneous one.
      val value = builder.mark()
      when (builder.tokenType) {
        JSTokenTypes.XML_LBRACE -> parseEmbeddedScript()
        // A nested literal can serve as a value, as in `icon=<b/>`.
        JSTokenTypes.XML_START_TAG_START, JSTokenTypes.XML_START_TAG_LIST -> parseXmlLiteral()
        JSTokenTypes.XML_ATTR_VALUE_START, JSTokenTypes.XML_ATTR_VALUE -> {
          if (builder.tokenType === JSTokenTypes.XML_ATTR_VALUE_START) builder.advanceLexer()
          while (builder.tokenType === JSTokenTypes.XML_ATTR_VALUE || builder.tokenType === JSTokenTypes.XML_ENTITY_REF) {
            builder.advanceLexer()
          }
          // A quoted value is a run of value pieces and entity references that must end with the
          // value end token.
          parser.checkMatches(JSTokenTypes.XML_ATTR_VALUE_END, "javascript.parser.message.expected.attribute.value.end")
        }
        JSTokenTypes.STRING_LITERAL, JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL -> builder.advanceLexer()
        else -> parser.error("javascript.parser.message.expected.attribute.value")
      }
      // After the error branch the unexpected token is not consumed, so the attribute loop decides
      // what to do with it.
      value.done(JSElementTypes.XML_ATTRIBUTE_VALUE)
    }
    attribute.done(JSElementTypes.XML_ATTRIBUTE)
  }

  /**
   * Closing tokens are never consumed here, so parseXmlLiteral can match them. Every other branch
   * consumes at least one token, so the loop always makes progress.
   */
  private fun parseChildren() {
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      when {
        tokenType === JSTokenTypes.XML_END_TAG_START || tokenType === JSTokenTypes.XML_END_TAG_LIST -> return
        isXmlStart(tokenType) -> parseXmlLiteral()
        tokenType === JSTokenTypes.XML_LBRACE -> parseEmbeddedScript()
        else -> parseText()
      }
    }
  }

  private fun parseText() {
    val text = builder.mark()
    // A run of tokens up to the next break point becomes one node. A single token outside the
    // text, entity and whitespace types turns the whole run into an error node.
    var isText = true
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.XML_END_TAG_START || tokenType === JSTokenTypes.XML_END_TAG_LIST ||
          isXmlStart(tokenType) || tokenType === JSTokenTypes.XML_LBRACE) {
        break
      }
      if (tokenType !== JSTokenTypes.XML_TAG_CONTENT && tokenType !== JSTokenTypes.XML_ENTITY_REF &&
          tokenType !== XmlTokenType.XML_REAL_WHITE_SPACE) {
        isText = false
      }
      builder.advanceLexer()
    }
    if (isText) {
      text.done(JSElementTypes.XML_TEXT)
    }
    else {
      text.error(JavaScriptParserBundle.message("javascript.parser.message.unexpected.token"))
    }
  }

  /** `{...}` up to its matching brace, kept as one node that is parsed when first opened. */
  private fun parseEmbeddedScript() {
    val script = builder.mark()
    // Called on the opening brace, which raises depth to 1. Braces are counted until the matching
    // one is consumed. For `{a}`, depth goes 1, 1, then 0 at `}`, which ends the loop.
    var depth = 0
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.XML_LBRACE) depth++ else if (tokenType === JSTokenTypes.XML_RBRACE) depth--
      builder.advanceLexer()
      if (depth == 0) break
    }
    if (depth != 0) {
      // If input ends before the matching brace, the marker becomes an error over everything up to
      // the end.
      script.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbrace"))
      return
    }
    // Collapsing keeps the braced text as one unparsed node of the script type.
    script.collapse(JSElementTypes.XML_JS_SCRIPT)
  }

  companion object {
    /**
     * Both start tokens count, so parseChildren and parseText treat a nested tag and the list form
     * alike.
     */
    @JvmStatic
    fun isXmlStart(tokenType: IElementType?): Boolean =
      tokenType === JSTokenTypes.XML_START_TAG_START || tokenType === JSTokenTypes.XML_START_TAG_LIST
  }
}
