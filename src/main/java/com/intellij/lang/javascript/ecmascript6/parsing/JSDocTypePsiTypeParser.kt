/*
 * Extends the TypeScript type parser so that it accepts the looser type syntax found in JSDoc, by
 * overriding hooks of the base parser. It tolerates repeated dots and the extra separators `#`,
 * `-`, `:` and `~` in qualified names. It also accepts `module:` paths, `typeof`, prefixed names,
 * bracketed property names, `=` marking optional members and a trailing `!`. `||`, `/` and, in
 * some contexts, a comma are treated as union separators by remapping them to `|`. Whether a comma
 * may join a union is decided by a flag in the PsiBuilder's user data, which disableCommaInUnion
 * sets around list-like constructs and then restores.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import kotlin.jvm.JvmField

class JSDocTypePsiTypeParser(parser: ES6Parser) : TypeScriptPsiTypeParser<ES6Parser>(parser) {
  /**
   * Overload that takes a marker ref. It consumes any further dots before delegating; for example,
   * in `a...b` the two dots after the first one are skipped.
   */
  override fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, marker: Ref<PsiBuilder.Marker>, separator: IElementType): Boolean {
    var type = builder.tokenType
    // skip consecutive dots
    while (type === JSTokenTypes.DOT) {
      builder.advanceLexer()
      type = builder.tokenType
    }
    return super.parseAfterDotInQualifiedTypeNameRest(allowStar, marker, separator)
  }

  /**
   * Adds POSSIBLE_SEPARATORS to the base separators, so `a#b`, `a~b`, `a-b` or `a:b` can continue
   * a qualified name.
   */
  override fun isAcceptableQualifierSeparator(): Boolean {
    return super.isAcceptableQualifierSeparator() || isPossibleQualifierSeparator
  }

  private val isPossibleQualifierSeparator: Boolean
    get() {
      val type = builder.tokenType
      return POSSIBLE_SEPARATORS.contains(type)
    }

  /**
   * Only when a union is expected do `||`, `/` and a comma approved by isAllowedCommaInUnionType
   * also count. This check neither consumes nor remaps the token.
   */
  override fun isValidSeparator(expectedUnion: Boolean): Boolean {
    if (super.isValidSeparator(expectedUnion)) return true

    val type = builder.tokenType
    return expectedUnion && (type === JSTokenTypes.OROR || type === JSTokenTypes.DIV || isAllowedCommaInUnionType(type))
  }

  /**
   * Same test as isValidSeparator, but the accepted token is remapped to OR, so `string||number`
   * or `string/number` is handled as a `|` union.
   */
  override fun canAdvanceSeparator(expectedUnion: Boolean): Boolean {
    if (super.canAdvanceSeparator(expectedUnion)) return true

    val type = builder.tokenType
    if (expectedUnion && (type === JSTokenTypes.OROR || type === JSTokenTypes.DIV || isAllowedCommaInUnionType(type))) {
      builder.remapCurrentToken(JSTokenTypes.OR)
      return true
    }
    return false
  }

  /**
   * A comma joins a union only when no active disableCommaInUnion call has set the flag and the
   * next token's text is not `optional`. The lookahead uses a marker that is rolled back, so the
   * builder position is unchanged.
   */
  private fun isAllowedCommaInUnionType(type: IElementType?): Boolean {
    // we need to be careful here not to parse comma in signatures
    val skipComma = builder.getUserData(SKIP_COMMA_IN_UNION)
    if (type === JSTokenTypes.COMMA && java.lang.Boolean.TRUE != skipComma) {
      val marker = builder.mark()
      builder.advanceLexer()
      val isOptional = "optional" == builder.tokenText
      marker.rollbackTo()
      return !isOptional
    }
    return false
  }

  /**
   * After a member type parses, a following `=` is remapped to `?` and consumed, and a plain `?`
   * is consumed too.
   */
  override fun tryParseObjectMemberType(): Boolean {
    val result = super.tryParseObjectMemberType()
    if (result) {
      val type = builder.tokenType
      if (type === JSTokenTypes.EQ) {
        builder.remapCurrentToken(JSTokenTypes.QUEST)
        builder.advanceLexer()
      }
      else if (type === JSTokenTypes.QUEST) {
        builder.advanceLexer()
      }
    }
    return result
  }

  /**
   * The `[`, name and `]` tokens are consumed with no marker of their own here; every other form
   * goes to the base parser.
   */
  override fun parseTypeMemberPropertyName() {
    // property name written in brackets: [name]
    if (builder.tokenType === JSTokenTypes.LBRACKET &&
        isIdentifierToken(builder.lookAhead(1)) &&
        builder.lookAhead(2) === JSTokenTypes.RBRACKET) {
      builder.advanceLexer()
      builder.advanceLexer()
      builder.advanceLexer()
      return
    }
    super.parseTypeMemberPropertyName()
  }

  /**
   * JSDoc-only type starts are checked before the base parser; each special form is closed as a
   * single-type element.
   */
  override fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
    val type = builder.tokenType
    // special case to tolerate possible usages of "module:foo" in JsDoc
    if (type === JSTokenTypes.MODULE_KEYWORD && builder.lookAhead(1) === JSTokenTypes.COLON) {
      val marker = builder.mark()
      builder.advanceLexer()
      builder.advanceLexer()
      // Identifiers, `/`, `.`, string literals and the extra separators are taken in, so
      // `module:foo/bar.baz` becomes one single type.
      while (isValidModulePartName()) {
        builder.advanceLexer()
      }
      marker.done(singleTypeElementType)
      return true
    }
    // skip JSDoc type prefixes such as `#foo`, `.foo`, `~foo`
    if ((type === JSTokenTypes.SHARP || type === JSTokenTypes.DOT || type === JSTokenTypes.TILDE) &&
        isIdentifierToken(builder.lookAhead(1))) {
      val marker = builder.mark()
      builder.advanceLexer()
      parseQualifiedTypeName()
      marker.done(singleTypeElementType)
      return true
    }

    //special handy 'this' keyword for accessing the current class
    if (type === JSTokenTypes.THIS_KEYWORD) {
      // The token is remapped and then parsed by the base parser as an ordinary type name.
      builder.remapCurrentToken(JSTokenTypes.IDENTIFIER)
    }
    if (type === JSTokenTypes.TYPEOF_KEYWORD) {
      val lookup = builder.lookAhead(1)
      // A bare `typeof` followed by an end-of-type token is a single type on its own. When an
      // identifier follows, a qualified name is parsed after it. Any other case falls through to
      // the base parser.
      if (isEndOfType(lookup)) {
        val marker = builder.mark()
        builder.advanceLexer()
        marker.done(singleTypeElementType)
        return true
      }
      else if (isIdentifierToken(lookup)) {
        val marker = builder.mark()
        builder.advanceLexer()
        parseQualifiedTypeName()
        marker.done(singleTypeElementType)
        return true
      }
    }
    return super.parseDistinctTypeNoSuffix(functionTypeAllowed)
  }

  /**
   * Overload that takes the token type. A string literal is consumed and false is returned. After
   * a `#` or `.` separator, an end-of-type token returns true without consuming anything, which
   * tolerates a trailing `Foo#` or `Foo.`.
   */
  override fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, tokenType: IElementType?, separator: IElementType): Boolean {
    if (tokenType === JSTokenTypes.STRING_LITERAL) {
      builder.advanceLexer()
      return false
    }

    if (separator === JSTokenTypes.SHARP || separator === JSTokenTypes.DOT) {
      if (isEndOfType(builder.tokenType)) {
        return true
      }
    }

    return super.parseAfterDotInQualifiedTypeNameRest(allowStar, tokenType, separator)
  }

  /**
   * Used as the loop condition for `module:` paths, and stops at the first token that is not
   * accepted.
   */
  private fun isValidModulePartName(): Boolean {
    val type = builder.tokenType
    return isIdentifierToken(type) || type === JSTokenTypes.DIV || type === JSTokenTypes.DOT ||
           type === JSTokenTypes.STRING_LITERAL || isPossibleQualifierSeparator
  }

  override val tupleTypeElementType: IElementType
    get() = BasicTypeScriptElementTypes.JSDOC_TUPLE_TYPE


  /**
   * The `!` suffix is only tried when no attribute list marker is passed. The marker that may be
   * returned then goes to the base suffix parsing.
   */
  override fun parseSuffixType(typeMarker: PsiBuilder.Marker, attributeListMarker: PsiBuilder.Marker?): Boolean {
    var decorated = typeMarker
    if (attributeListMarker == null) {
      decorated = parseJSDocDecoratedTypeFromSuffix(decorated)
    }
    return super.parseSuffixType(decorated, attributeListMarker)
  }

  /**
   * A `!` counts only when an end-of-type token follows it. For example, in `Foo!|Bar` the `!` is
   * consumed, `Foo!` is closed as a decorated type, and a new preceding marker is returned so
   * later suffixes wrap it. In `Foo![]` nothing happens.
   */
  private fun parseJSDocDecoratedTypeFromSuffix(typeMarker: PsiBuilder.Marker): PsiBuilder.Marker {
    var marker = typeMarker
    val type = builder.tokenType
    if (type === JSTokenTypes.EXCL) {
      val nextToken = builder.lookAhead(1)
      if (isEndOfType(nextToken)) {
        builder.advanceLexer()
        typeMarker.done(BasicTypeScriptElementTypes.JSDOC_DECORATED_TYPE)
        marker = typeMarker.precede()
      }
    }
    return marker
  }

  override fun parseJSDocFunctionType() = disableCommaInUnion { super.parseJSDocFunctionType() }

  override fun parseFunctionParameterList() = disableCommaInUnion { super.parseFunctionParameterList() }

  override fun doParseTupleType() = disableCommaInUnion { super.doParseTupleType() }

  override fun parseObjectType() = disableCommaInUnion { super.parseObjectType() }

  override fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean) =
    disableCommaInUnion { super.tryParseTypeArgumentList(revert, allowNewLine, isExpression) }

  /**
   * Sets the flag while run executes and restores the previous value, possibly null, in finally,
   * so nesting and exceptions keep the outer setting. For example, inside `function(a, b)` the
   * comma separates parameters rather than forming a union.
   */
  private fun disableCommaInUnion(run: () -> Boolean): Boolean {
    val skipSettings = builder.getUserData(SKIP_COMMA_IN_UNION)
    builder.putUserData(SKIP_COMMA_IN_UNION, true)
    try {
      return run()
    }
    finally {
      builder.putUserData(SKIP_COMMA_IN_UNION, skipSettings)
    }
  }

  override fun getSingleTypeElementType(): IElementType {
    return BasicTypeScriptElementTypes.JSDOC_SINGLE_TYPE
  }

  /**
   * For a comma, this returns true exactly when isAllowedCommaInUnionType rejects it as a union
   * separator.
   */
  override fun isDefinitelyFunctionToken(elementTypeAfterIdentifier: IElementType?): Boolean {
    if (elementTypeAfterIdentifier === JSTokenTypes.COMMA) {
      return !isAllowedCommaInUnionType(elementTypeAfterIdentifier)
    }
    return super.isDefinitelyFunctionToken(elementTypeAfterIdentifier)
  }

  override fun getPropertySignatureElementType(): IElementType {
    return BasicTypeScriptElementTypes.JSDOC_PROPERTY_SIGNATURE
  }

  companion object {
    /**
     * Builder user-data flag: true while disableCommaInUnion runs, and otherwise whatever value it
     * held before.
     */
    private val SKIP_COMMA_IN_UNION = Key.create<Boolean>("reject.comma.in.union")

    @JvmField
    val POSSIBLE_SEPARATORS: TokenSet = TokenSet.create(JSTokenTypes.SHARP, JSTokenTypes.MINUS,
                                                        JSTokenTypes.COLON, JSTokenTypes.TILDE)

    /**
     * Tokens that may directly follow a finished type: `)`, `}`, `;`, `|`, `,`, `>`, `]`, or null
     * at the end of input.
     */
    private fun isEndOfType(nextToken: IElementType?): Boolean {
      return nextToken == null || nextToken === JSTokenTypes.RPAR ||
             nextToken === JSTokenTypes.RBRACE || nextToken === JSTokenTypes.SEMICOLON ||
             nextToken === JSTokenTypes.OR || nextToken === JSTokenTypes.COMMA ||
             nextToken === JSTokenTypes.GT || nextToken === JSTokenTypes.RBRACKET
    }
  }
}
