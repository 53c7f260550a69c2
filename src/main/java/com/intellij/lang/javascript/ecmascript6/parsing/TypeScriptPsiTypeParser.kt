/*
 * Parses TypeScript types into PSI by descending through precedence levels: parseType enters
 * conditional types, those wrap unions, unions wrap intersections, intersections wrap type
 * operators, and those wrap a primary type from parseDistinctTypeNoSuffix followed by array and
 * indexed access suffixes. Each level opens a builder marker before its operand and finishes it
 * with an element type only when its own syntax is found, otherwise dropping it, so a lone
 * `string` gets no wrapper nodes. The noConditionalTypes flag is shared state, saved and restored
 * around every entry. Ambiguous starts are settled by token lookahead or by a scan that is rolled
 * back, and errors are reported in place while parsing carries on.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.lang.javascript.parsing.ExpressionParser
import com.intellij.lang.javascript.parsing.JSPsiTypeParser
import com.intellij.lang.javascript.parsing.JavaScriptParserBase
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * The TypeScript type grammar: conditional, union and intersection types, type operators, array
 * and indexed access suffixes, function and constructor types, object, mapped, tuple, literal,
 * template literal, typeof and import types, type arguments and type parameters. Flow and JSDoc
 * types build on it.
 */
open class TypeScriptPsiTypeParser<T : ES6Parser>(parser: T) : JSPsiTypeParser<T>(parser) {

  protected open val tupleTypeElementType: IElementType
    get() = BasicTypeScriptElementTypes.TUPLE_TYPE

  protected open fun getPropertySignatureElementType(): IElementType = BasicTypeScriptElementTypes.PROPERTY_SIGNATURE

  /** Set while the `extends` part of a conditional type is parsed, where a nested conditional needs parentheses. */
  private var noConditionalTypes = false

  override fun parseType(): Boolean {
    // Clearing the flag lets a type nested in parentheses, brackets, braces or type arguments be
    // conditional again even inside an `extends` clause, as in `A extends (B extends C ? D : E) ?
    // F : G`; finally restores the caller's value even if parsing throws.
    val saved = noConditionalTypes
    noConditionalTypes = false
    try {
      return parseConditionalType()
    }
    finally {
      noConditionalTypes = saved
    }
  }

  fun parseTypeInGenericArgument(): Boolean = parseType()

  private fun parseTypeNoConditional(): Boolean {
    val saved = noConditionalTypes
    // Used for the `extends` operand of a conditional and for an `infer` constraint: with the flag
    // set, parseConditionalType returns after the union and leaves `?` to the enclosing
    // conditional.
    noConditionalTypes = true
    try {
      return parseConditionalType()
    }
    finally {
      noConditionalTypes = saved
    }
  }

  private fun parseConditionalType(): Boolean {
    val marker = builder.mark()
    // The marker starts before the checked type so that, when `extends` follows, the finished
    // CONDITIONAL_TYPE node encloses it.
    if (!parseUnionOrIntersectionType(true)) {
      marker.drop()
      return false
    }
    // A line break before `extends` ends the type rather than starting a conditional, and with the
    // flag set the `extends` is left to the enclosing conditional.
    if (noConditionalTypes || builder.tokenType !== JSTokenTypes.EXTENDS_KEYWORD || JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      marker.drop()
      return true
    }
    builder.advanceLexer()
    // A missing `?` or `:` is reported through checkMatches but the node is still finished; the
    // branches use parseType, so `A extends B ? C extends D ? E : F : G` nests in the true branch.
    if (!parseTypeNoConditional()) parser.error("javascript.parser.message.expected.type")
    if (parser.checkMatches(JSTokenTypes.QUEST, "javascript.parser.message.expected.quest")) {
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
      if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        if (!parseType()) parser.error("javascript.parser.message.expected.type")
      }
    }
    marker.done(BasicTypeScriptElementTypes.CONDITIONAL_TYPE)
    return true
  }

  /** `A | B` with `union`, `A & B` without; a leading separator is allowed. */
  private fun parseUnionOrIntersectionType(union: Boolean): Boolean {
    // The union level takes its operands from the intersection level, so `&` binds tighter: `A | B
    // & C` becomes a union of A and an intersection of B and C.
    val marker = builder.mark()
    var leading = false
    // A leading separator, as in `| A | B`, is consumed first; both separator checks are hooks
    // that subclasses may override.
    if (isValidSeparator(union) && canAdvanceSeparator(union)) {
      builder.advanceLexer()
      leading = true
    }
    val parsed = if (union) parseUnionOrIntersectionType(false) else parseTypeOperatorType()
    // With nothing consumed the method answers false; after a leading separator tokens are already
    // gone, so it reports the missing type and answers true.
    if (!parsed) {
      if (leading) parser.error("javascript.parser.message.expected.type")
      marker.drop()
      return leading
    }
    var count = 1
    while (isValidSeparator(union) && canAdvanceSeparator(union)) {
      builder.advanceLexer()
      val next = if (union) parseUnionOrIntersectionType(false) else parseTypeOperatorType()
      if (!next) {
        parser.error("javascript.parser.message.expected.type")
        break
      }
      count++
    }
    // The node needs two operands or more: `A | B` counts 2 and gets a node, while `| A`, or `A |`
    // with its error, leaves a count of 1 and no node.
    if (count > 1) marker.done(BasicTypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) else marker.drop()
    return true
  }

  protected open fun isValidSeparator(expectedUnion: Boolean): Boolean =
    builder.tokenType === (if (expectedUnion) JSTokenTypes.OR else JSTokenTypes.AND)

  protected open fun canAdvanceSeparator(expectedUnion: Boolean): Boolean = isValidSeparator(expectedUnion)

  private fun parseTypeOperatorType(): Boolean {
    // keyof, unique and readonly act as operators only when a type can start after them; otherwise
    // the word falls through to the other type forms.
    if ((parser.isContextualKeyword(JSTokenTypes.KEYOF_KEYWORD, "keyof") ||
         builder.tokenType === JSTokenTypes.IDENTIFIER && builder.tokenText == "unique" ||
         parser.isContextualKeyword(JSTokenTypes.READONLY_KEYWORD, "readonly")) && canStartType(builder.lookAhead(1))) {
      val marker = builder.mark()
      when {
        // advanceAsKeyword retypes keyof and readonly as keyword tokens, while unique is consumed
        // as the identifier it is.
        builder.tokenText == "keyof" -> parser.advanceAsKeyword(JSTokenTypes.KEYOF_KEYWORD)
        builder.tokenText == "readonly" -> parser.advanceAsKeyword(JSTokenTypes.READONLY_KEYWORD)
        else -> builder.advanceLexer()
      }
      // The operand is parsed at this same level, so operators stack and bind looser than
      // suffixes: `readonly string[]` becomes TYPE_OPERATOR around ARRAY_TYPE(string).
      if (!parseTypeOperatorType()) parser.error("javascript.parser.message.expected.type")
      marker.done(BasicTypeScriptElementTypes.TYPE_OPERATOR)
      return true
    }
    if (parser.isContextualKeyword(JSTokenTypes.INFER_KEYWORD, "infer") && isIdentifierToken(builder.lookAhead(1))) {
      val marker = builder.mark()
      parser.advanceAsKeyword(JSTokenTypes.INFER_KEYWORD)
      parser.advanceAsIdentifier()
      // An `extends` after the name is tried as a constraint, parsed without conditionals. Outside
      // an `extends` clause a following `?` shows the `extends` opens a conditional instead, as in
      // `infer U extends X ? A : B`, so the constraint is rolled back; inside one, a nested
      // conditional would need parentheses, so the constraint is kept.
      if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
        val constraint = builder.mark()
        builder.advanceLexer()
        if (!parseTypeNoConditional() || !noConditionalTypes && builder.tokenType === JSTokenTypes.QUEST) {
          constraint.rollbackTo()
        }
        else {
          constraint.drop()
        }
      }
      marker.done(BasicTypeScriptElementTypes.INFER_TYPE)
      return true
    }
    return parsePostfixType()
  }

  private fun parsePostfixType(): Boolean {
    // The marker opened before the primary type is handed to parseSuffixType, which turns it into
    // the first suffix node or drops it.
    val marker = builder.mark()
    if (!parseDistinctTypeNoSuffix(true)) {
      marker.drop()
      return false
    }
    parseSuffixType(marker, null)
    return true
  }

  /** `[]` and `[K]` after a type, on the same line; consumes the marker opened before the type. */
  protected open fun parseSuffixType(typeMarker: PsiBuilder.Marker, attributeListMarker: PsiBuilder.Marker?): Boolean {
    var marker = typeMarker
    var parsed = false
    // A bracket after a line break is not a suffix, so a type followed by a new line that starts
    // with `[` ends there.
    while (builder.tokenType === JSTokenTypes.LBRACKET && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      builder.advanceLexer()
      // `[]` gives ARRAY_TYPE and `[K]` gives INDEXED_ACCESS_TYPE with the index parsed as a full
      // type; both close the marker that began at the element type.
      if (builder.tokenType === JSTokenTypes.RBRACKET) {
        builder.advanceLexer()
        marker.done(BasicTypeScriptElementTypes.ARRAY_TYPE)
      }
      else {
        if (!parseType()) parser.error("javascript.parser.message.expected.type")
        parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
        marker.done(BasicTypeScriptElementTypes.INDEXED_ACCESS_TYPE)
      }
      // precede opens a marker before the finished node so the next suffix wraps it: `T[K][]`
      // becomes ARRAY_TYPE(INDEXED_ACCESS_TYPE(T, K)); the last unused marker is dropped below.
      marker = marker.precede()
      parsed = true
    }
    marker.drop()
    return parsed
  }

  fun canStartType(tokenType: IElementType?): Boolean {
    // Used before committing to a type operator; a null token, as at the end of input, answers
    // false.
    if (tokenType == null) return false
    return isIdentifierToken(tokenType) || TYPE_START_TOKENS.contains(tokenType) || parser.isIdentifierName(tokenType)
  }

  /** A type without array or indexed access suffixes. */
  protected open fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
    // At the end of input the token type is null and nothing is parsed.
    val tokenType = builder.tokenType ?: return false
    when {
      tokenType === JSTokenTypes.LPAR -> {
        // A parenthesis opens a function type only where function types are allowed and
        // isFunctionTypeStart confirms it; otherwise `(A | B)` is a parenthesized type.
        if (functionTypeAllowed && isFunctionTypeStart()) parseFunctionType() else parseParenthesizedType()
      }
      tokenType === JSTokenTypes.LT -> parseFunctionType()
      tokenType === JSTokenTypes.NEW_KEYWORD -> parseFunctionType()
      // abstract counts only right before `new`, as in `abstract new () => T`; any other abstract
      // falls to the later branches.
      parser.isContextualKeyword(JSTokenTypes.ABSTRACT_KEYWORD, "abstract") && builder.lookAhead(1) === JSTokenTypes.NEW_KEYWORD -> parseFunctionType()
      // Both `{` and `{|` open object or mapped types, and parseObjectType closes `{|` with `|}`.
      tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACE_OR -> if (isMappedTypeStart()) parseMappedType() else parseObjectType()
      tokenType === JSTokenTypes.LBRACKET -> doParseTupleType()
      tokenType === JSTokenTypes.STRING_LITERAL || tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL ->
        parseLiteralType(BasicTypeScriptElementTypes.STRING_LITERAL_TYPE)
      tokenType === JSTokenTypes.NUMERIC_LITERAL -> parseLiteralType(BasicTypeScriptElementTypes.NUMBER_LITERAL_TYPE)
      // A negative number literal such as `-1`: the outer marker is opened first so that
      // NUMBER_LITERAL_TYPE encloses the PREFIX_EXPRESSION built around the minus and the literal.
      tokenType === JSTokenTypes.MINUS && builder.lookAhead(1) === JSTokenTypes.NUMERIC_LITERAL -> {
        val type = builder.mark()
        val prefix = builder.mark()
        builder.advanceLexer()
        parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
        prefix.done(JSElementTypes.PREFIX_EXPRESSION)
        type.done(BasicTypeScriptElementTypes.NUMBER_LITERAL_TYPE)
      }
      tokenType === JSTokenTypes.TRUE_KEYWORD || tokenType === JSTokenTypes.FALSE_KEYWORD ->
        parseLiteralType(BasicTypeScriptElementTypes.BOOLEAN_LITERAL_TYPE)
      tokenType === JSTokenTypes.BACKQUOTE -> parseTemplateLiteralType()
      tokenType === JSTokenTypes.TYPEOF_KEYWORD -> parseTypeofType()
      tokenType === JSTokenTypes.THIS_KEYWORD -> parser.buildTokenElement(BasicTypeScriptElementTypes.THIS_TYPE)
      tokenType === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.LPAR -> parseImportType()
      tokenType === JSTokenTypes.FUNCTION_KEYWORD -> return parseJSDocFunctionType()
      // A primitive keyword followed by `.` is not taken as a primitive and is left to the
      // branches below; `*` also becomes a single type node.
      tokenType === JSTokenTypes.MULT || PRIMITIVE_TYPES.contains(tokenType) && builder.lookAhead(1) !== JSTokenTypes.DOT ->
        parser.buildTokenElement(singleTypeElementType)
      // Identifier names that are keywords count as type names except RESERVED_NON_TYPES, so words
      // such as `extends`, `as` or `is` never start a type.
      isIdentifierToken(tokenType) || parser.isIdentifierName(tokenType) && !RESERVED_NON_TYPES.contains(tokenType) -> parseSingleType()
      else -> return false
    }
    // Every handled start answers true, even when its own parsing reported errors, since tokens
    // were consumed.
    return true
  }

  private fun parseLiteralType(type: IElementType) {
    val marker = builder.mark()
    parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
    marker.done(type)
  }

  private fun parseSingleType() {
    val marker = builder.mark()
    parseQualifiedTypeName()
    // In the `Foo.<T>` form the dot is skipped so the type arguments attach to the name.
    if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.LT) builder.advanceLexer()
    // Type arguments must be on the same line; the list is parsed without rollback, so a malformed
    // one is reported rather than undone.
    if (builder.tokenType === JSTokenTypes.LT && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      tryParseTypeArgumentList(false, false, false)
    }
    marker.done(singleTypeElementType)
  }

  private fun parseParenthesizedType() {
    val marker = builder.mark()
    builder.advanceLexer()
    // parseType clears the no-conditional flag, so parentheses are how a conditional is written
    // inside an `extends` clause.
    if (!parseType()) parser.error("javascript.parser.message.expected.type")
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    marker.done(BasicTypeScriptElementTypes.PARENTHESIZED)
  }

  /** A parenthesis starts a function type when a name with a type, a rest parameter, or `) =>` follows. */
  private fun isFunctionTypeStart(): Boolean {
    val next = builder.lookAhead(1)
    // Quick answers from the tokens after `(`: `(...`, `() =>`, and a name or `this` followed by
    // `:`, `,`, `?` or `=`.
    if (next === JSTokenTypes.DOT_DOT_DOT) return true
    if (next === JSTokenTypes.RPAR) return builder.lookAhead(2) === JSTokenTypes.EQGT
    if ((isIdentifierToken(next) || next === JSTokenTypes.THIS_KEYWORD) && isDefinitelyFunctionToken(builder.lookAhead(2))) return true
    // Otherwise the tokens from the `(` on are scanned, counting brackets of all three kinds,
    // until the depth returns to zero, and a following `=>` means a function type. For `({a}) =>
    // R` the depth goes 1, 2, 1, 0 and `=>` follows; for `(A | B)[]` a `[` follows. The scan is
    // rolled back so nothing is consumed, and reaching the end of input answers false.
    val marker = builder.mark()
    var depth = 0
    var isArrow = false
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE) depth++
      else if (tokenType === JSTokenTypes.RPAR || tokenType === JSTokenTypes.RBRACKET || tokenType === JSTokenTypes.RBRACE) depth--
      builder.advanceLexer()
      if (depth == 0) {
        isArrow = builder.tokenType === JSTokenTypes.EQGT
        break
      }
    }
    marker.rollbackTo()
    return isArrow
  }

  protected open fun isDefinitelyFunctionToken(elementTypeAfterIdentifier: IElementType?): Boolean =
    elementTypeAfterIdentifier === JSTokenTypes.COLON || elementTypeAfterIdentifier === JSTokenTypes.COMMA ||
    elementTypeAfterIdentifier === JSTokenTypes.QUEST || elementTypeAfterIdentifier === JSTokenTypes.EQ

  /** `(a: A) => R`, `<T>(a: T) => R`, `new (a: A) => R`, `abstract new () => R`. */
  private fun parseFunctionType() {
    val marker = builder.mark()
    // The abstract keyword is kept in its own ATTRIBUTE_LIST child of the function type.
    if (parser.isContextualKeyword(JSTokenTypes.ABSTRACT_KEYWORD, "abstract")) {
      val attributes = builder.mark()
      parser.advanceAsKeyword(JSTokenTypes.ABSTRACT_KEYWORD)
      attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    }
    if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.LT) parseTypeParameterList()
    // A missing `(` is reported but parsing goes on to the arrow and return type, so the node is
    // still built.
    if (builder.tokenType === JSTokenTypes.LPAR) parseFunctionParameterList() else parser.error("javascript.parser.message.expected.lparen")
    // The return type goes through parseReturnType, so `(x: unknown) => x is string` is accepted.
    if (parser.checkMatches(JSTokenTypes.EQGT, "javascript.parser.message.expected.arrow")) {
      if (!parseReturnType()) parser.error("javascript.parser.message.expected.type")
    }
    marker.done(functionTypeElementType)
  }

  protected open val functionSignatureElementType: IElementType
    get() = JSElementTypes.FUNCTION_SIGNATURE

  protected open val functionTypeElementType: IElementType
    get() = BasicTypeScriptElementTypes.FUNCTION_TYPE

  /** The parameters of a function type or signature, each with an optional type. */
  protected open fun parseFunctionParameterList(): Boolean {
    val list = builder.mark()
    // The caller has checked that the current token is `(`; it is consumed here.
    builder.advanceLexer()
    // The loop ends at `)`, at the end of input, at a token that starts no parameter or at a
    // missing separator; a trailing comma before `)` is accepted.
    while (builder.tokenType !== JSTokenTypes.RPAR && !builder.eof()) {
      if (!parseSignatureParameter()) {
        parser.error("javascript.parser.message.expected.parameter.name")
        break
      }
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== JSTokenTypes.RPAR) {
        parser.error("javascript.parser.message.expected.comma.or.rparen")
        break
      }
    }
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    // The list takes the function parser's element type, so signature parameters sit in the same
    // kind of list node as a function's.
    list.done(parser.functionParser.parameterListElementType)
    return true
  }

  protected open fun parseSignatureParameter(): Boolean {
    val parameter = builder.mark()
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
    val type: IElementType
    val tokenType = builder.tokenType
    // `{` or `[` starts a destructuring pattern, parsed by the expression parser in binding mode.
    if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      parser.expressionParser.parseDestructuringPattern(ExpressionParser.PatternKind.BINDING)
      type = JSElementTypes.DESTRUCTURING_PARAMETER
    }
    else if (tokenType === JSTokenTypes.THIS_KEYWORD) {
      builder.advanceLexer()
      type = parser.functionParser.parameterElementType
    }
    else if (isIdentifierToken(tokenType) || parser.isIdentifierName(tokenType)) {
      parser.advanceAsIdentifier()
      type = parser.functionParser.parameterElementType
    }
    else {
      // With no name, `this` or pattern here the marker is dropped and the caller reports the
      // error.
      parameter.drop()
      return false
    }
    // `x?` marks an optional parameter; the annotation itself is optional, so in `(x) => void` x
    // stays untyped.
    if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
    parameter.done(type)
    return true
  }

  /**
   * A return type, which may be a type predicate: `x is T`, `this is T`, `asserts x`,
   * `asserts x is T`.
   */
  fun parseReturnType(): Boolean {
    // asserts starts a predicate only when a name or `this` follows on the same line; otherwise
    // the word is treated as a plain name.
    val isAsserts = parser.isContextualKeyword(JSTokenTypes.ASSERTS_KEYWORD, "asserts") &&
                    (isIdentifierToken(builder.lookAhead(1)) || builder.lookAhead(1) === JSTokenTypes.THIS_KEYWORD) &&
                    !JavaScriptParserBase.hasLineTerminatorAfter(builder)
    // nameAt is where the parameter name sits, so `is` is looked for one token later: at index 2
    // in `asserts x is T`, at index 1 in `x is T`.
    val nameAt = if (isAsserts) 1 else 0
    val isPredicate = isAsserts ||
                      (isIdentifierToken(builder.tokenType) || builder.tokenType === JSTokenTypes.THIS_KEYWORD) &&
                      parser.isContextualKeywordAt(nameAt + 1, JSTokenTypes.IS_KEYWORD, "is")
    if (!isPredicate) return parseType()
    val predicate = builder.mark()
    if (isAsserts) parser.advanceAsKeyword(JSTokenTypes.ASSERTS_KEYWORD)
    if (builder.tokenType === JSTokenTypes.THIS_KEYWORD) {
      builder.advanceLexer()
    }
    else {
      // A named parameter is wrapped as REFERENCE_EXPRESSION, while `this` stays a bare keyword
      // token.
      val reference = builder.mark()
      parser.advanceAsIdentifier()
      reference.done(JSElementTypes.REFERENCE_EXPRESSION)
    }
    // `is T` may be absent only after asserts, as in `asserts x`; without asserts the lookahead
    // has already required it.
    if (parser.isContextualKeyword(JSTokenTypes.IS_KEYWORD, "is")) {
      parser.advanceAsKeyword(JSTokenTypes.IS_KEYWORD)
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
    predicate.done(BasicTypeScriptElementTypes.TYPE_PREDICATE)
    return true
  }

  private fun isMappedTypeStart(): Boolean {
    // Indexes count from the `{`: an optional `+` or `-`, an optional readonly, then `[`, a name
    // and `in`. In `{ -readonly [K in keyof T]: T[K] }` the bracket is at 3 and `in` at 5, while
    // `{ [key: string]: V }` fails because a colon follows the name and is left to parseObjectType
    // as an index signature.
    var at = 1
    if (builder.lookAhead(at) === JSTokenTypes.PLUS || builder.lookAhead(at) === JSTokenTypes.MINUS) at++
    if (parser.isContextualKeywordAt(at, JSTokenTypes.READONLY_KEYWORD, "readonly")) at++
    return builder.lookAhead(at) === JSTokenTypes.LBRACKET && isIdentifierToken(builder.lookAhead(at + 1)) &&
           builder.lookAhead(at + 2) === JSTokenTypes.IN_KEYWORD
  }

  /** `{ readonly [K in keyof T as N]?: T[K] }` with optional `+`/`-` before readonly and `?`. */
  private fun parseMappedType() {
    val marker = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.PLUS || builder.tokenType === JSTokenTypes.MINUS) builder.advanceLexer()
    if (parser.isContextualKeyword(JSTokenTypes.READONLY_KEYWORD, "readonly")) parser.advanceAsKeyword(JSTokenTypes.READONLY_KEYWORD)
    // These tokens were checked by isMappedTypeStart, so the `[` here and the name and `in` below
    // are consumed without further checks.
    builder.advanceLexer()
    // The MAPPED_TYPE_PARAMETER node spans the name, its constraint after `in` and any `as`
    // clause.
    val parameter = builder.mark()
    parser.advanceAsIdentifier()
    builder.advanceLexer()
    if (!parseType()) parser.error("javascript.parser.message.expected.type")
    if (parser.isContextualKeyword(JSTokenTypes.AS_KEYWORD, "as")) {
      parser.advanceAsKeyword(JSTokenTypes.AS_KEYWORD)
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
    parameter.done(BasicTypeScriptElementTypes.MAPPED_TYPE_PARAMETER)
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    // The `+` or `-` here modifies the following `?`, as in `-?`.
    if (builder.tokenType === JSTokenTypes.PLUS || builder.tokenType === JSTokenTypes.MINUS) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
    // One `;` or `,` may end the single member before `}`.
    if (builder.tokenType === JSTokenTypes.SEMICOLON || builder.tokenType === JSTokenTypes.COMMA) builder.advanceLexer()
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    marker.done(BasicTypeScriptElementTypes.MAPPED_TYPE)
  }

  /** `{ a: A; b?(x: X): B; [key: string]: C; (call): D; new (x): E }`, also the body of an interface. */
  open fun parseObjectType(): Boolean {
    val marker = builder.mark()
    // `{|` is closed by `|}`; the loop also stops at a plain `}`, and either closing token is
    // accepted below.
    val closing = if (builder.tokenType === JSTokenTypes.LBRACE_OR) JSTokenTypes.OR_RBRACE else JSTokenTypes.RBRACE
    builder.advanceLexer()
    while (builder.tokenType !== closing && builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      // A token that starts no member is wrapped in an error element and skipped, so each pass of
      // the loop moves forward.
      if (!parseTypeMember()) {
        val error = builder.mark()
        builder.advanceLexer()
        error.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
        continue
      }
      if (builder.tokenType === JSTokenTypes.COMMA || builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== closing && builder.tokenType !== JSTokenTypes.RBRACE && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
        parser.error("javascript.parser.message.expected.comma.or.semicolon")
      }
    }
    if (builder.tokenType === JSTokenTypes.RBRACE || builder.tokenType === JSTokenTypes.OR_RBRACE) {
      builder.advanceLexer()
    }
    else {
      parser.error("javascript.parser.message.expected.rbrace")
    }
    // The node is finished and true answered even when the closing brace is missing.
    marker.done(BasicTypeScriptElementTypes.OBJECT_TYPE)
    return true
  }

  /** One member of an object type; answers false when nothing starts a member here. */
  protected open fun parseTypeMember(): Boolean {
    val member = builder.mark()
    // The edge binder puts a doc comment before the member inside the member's node.
    member.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    val tokenType = builder.tokenType
    // `(` or `<` begins a call signature, and `new (` or `new <` a construct signature; both
    // become CALL_SIGNATURE nodes.
    if (tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.LT) {
      parseSignatureTail()
      member.done(JSElementTypes.CALL_SIGNATURE)
      return true
    }
    if (tokenType === JSTokenTypes.NEW_KEYWORD && (builder.lookAhead(1) === JSTokenTypes.LPAR || builder.lookAhead(1) === JSTokenTypes.LT)) {
      builder.advanceLexer()
      parseSignatureTail()
      member.done(JSElementTypes.CALL_SIGNATURE)
      return true
    }
    // Each member that gets this far receives an ATTRIBUTE_LIST, empty when no modifier is
    // present.
    val attributes = builder.mark()
    parseTypeMemberModifiers()
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    // Only `[name:` is an index signature; a bracket followed by anything else goes on to the
    // property name checks.
    if (builder.tokenType === JSTokenTypes.LBRACKET && isIdentifierToken(builder.lookAhead(1)) && builder.lookAhead(2) === JSTokenTypes.COLON) {
      parseIndexSignatureRest()
      member.done(BasicTypeScriptElementTypes.INDEX_SIGNATURE)
      return true
    }
    // get or set is an accessor keyword only when a property name can start after it; otherwise
    // the word itself is checked as the member name below.
    if ((parser.isContextualKeyword(JSTokenTypes.GET_KEYWORD, "get") || parser.isContextualKeyword(JSTokenTypes.SET_KEYWORD, "set")) &&
        parser.expressionParser.isPropertyNameStart(builder.lookAhead(1))) {
      // The word may arrive as an identifier or as the keyword token, so both its text and its
      // type are checked.
      parser.advanceAsKeyword(if (builder.tokenText == "get" || builder.tokenType === JSTokenTypes.GET_KEYWORD) JSTokenTypes.GET_KEYWORD else JSTokenTypes.SET_KEYWORD)
    }
    // Rolling back the member also undoes modifiers and the attribute list, leaving the caller at
    // the same token to report.
    if (!parser.expressionParser.isPropertyNameStart(builder.tokenType)) {
      member.rollbackTo()
      return false
    }
    parseTypeMemberPropertyName()
    if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
    // A `(` or `<` after the name, optionally after `?`, makes a method signature with the
    // overridable functionSignatureElementType.
    if (builder.tokenType === JSTokenTypes.LPAR || builder.tokenType === JSTokenTypes.LT) {
      parseSignatureTail()
      member.done(functionSignatureElementType)
      return true
    }
    // Otherwise a property signature, whose `: Type` may be absent.
    tryParseObjectMemberType()
    member.done(getPropertySignatureElementType())
    return true
  }

  /** `readonly` and the like before a member name. */
  protected open fun parseTypeMemberModifiers() {
    // readonly is a modifier only when a property name can start after it; otherwise it is left to
    // be read as the member name.
    if (parser.isContextualKeyword(JSTokenTypes.READONLY_KEYWORD, "readonly") && parser.expressionParser.isPropertyNameStart(builder.lookAhead(1))) {
      parser.advanceAsKeyword(JSTokenTypes.READONLY_KEYWORD)
    }
  }

  /** `[key: K]: V` from the bracket on; also used in class bodies. */
  fun parseIndexSignatureRest() {
    // The `[`, the key name and the `:` are consumed unchecked, because callers match them by
    // lookahead first, as parseTypeMember does.
    builder.advanceLexer()
    parser.advanceAsIdentifier()
    builder.advanceLexer()
    if (!parseType()) parser.error("javascript.parser.message.expected.type")
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    // A `?` after `]` is accepted before the value type.
    if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
    if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  /** Type parameters, parameters and return type of a signature. */
  protected fun parseSignatureTail() {
    if (builder.tokenType === JSTokenTypes.LT) parseTypeParameterList()
    if (builder.tokenType === JSTokenTypes.LPAR) parseFunctionParameterList() else parser.error("javascript.parser.message.expected.lparen")
    // Unlike a function type, whose `=>` is required, a signature's return type is optional.
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parseReturnType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  protected open fun parseTypeMemberPropertyName() {
    if (!parser.expressionParser.parsePropertyName()) parser.error("javascript.parser.message.expected.property.name")
  }

  /** `: Type` of a property signature. */
  protected open fun tryParseObjectMemberType(): Boolean {
    // Answers false with nothing consumed when no colon follows.
    if (builder.tokenType !== JSTokenTypes.COLON) return false
    builder.advanceLexer()
    if (!parseType()) parser.error("javascript.parser.message.expected.type")
    return true
  }

  /** `[A, B?, ...C[]]` or with names: `[first: A, rest?: B]`. */
  protected open fun doParseTupleType(): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      val member = builder.mark()
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
      // A label is taken only when `:` or `?:` follows, so `[A, B]` is read as plain types while
      // `[first: A, rest?: B]` gets labels; a `...` before the label is consumed first.
      if ((isIdentifierToken(builder.tokenType) || parser.isIdentifierName(builder.tokenType)) &&
          (builder.lookAhead(1) === JSTokenTypes.COLON || builder.lookAhead(1) === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON)) {
        parser.advanceAsIdentifier()
        if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
        builder.advanceLexer()
      }
      // A member that is not a type ends the list with an error, and the closing bracket is still
      // checked.
      if (!parseType()) {
        member.drop()
        parser.error("javascript.parser.message.expected.type")
        break
      }
      // `A?` after the type marks an optional unlabeled member.
      if (builder.tokenType === JSTokenTypes.QUEST) builder.advanceLexer()
      member.done(BasicTypeScriptElementTypes.TUPLE_MEMBER_ELEMENT)
      // Without a comma the list ends; a trailing comma loops back, finds `]` and stops without an
      // error.
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    marker.done(tupleTypeElementType)
    return true
  }

  /** `` `prefix-${T}` `` with types in the placeholders. */
  private fun parseTemplateLiteralType() {
    val marker = builder.mark()
    builder.advanceLexer()
    // The template is read as alternating text parts and `${...}` placeholders; any other token
    // stops the scan, and the closing backquote is then required.
    while (!builder.eof() && builder.tokenType !== JSTokenTypes.BACKQUOTE) {
      if (builder.tokenType === JSTokenTypes.DOLLAR) {
        builder.advanceLexer()
        // A placeholder holds a type, as in `` `id-${number}` ``.
        if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
          if (!parseType()) parser.error("javascript.parser.message.expected.type")
          parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
        }
      }
      else if (builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
        builder.advanceLexer()
      }
      else {
        break
      }
    }
    parser.checkMatches(JSTokenTypes.BACKQUOTE, "javascript.parser.message.expected.backquote")
    marker.done(BasicTypeScriptElementTypes.TEMPLATE_LITERAL_TYPE)
  }

  /** `typeof a.b`, `typeof this.x`, `typeof import('m')`, with optional type arguments. */
  private fun parseTypeofType() {
    val marker = builder.mark()
    builder.advanceLexer()
    var reference = builder.mark()
    when {
      builder.tokenType === JSTokenTypes.THIS_KEYWORD -> {
        builder.advanceLexer()
        reference.done(JSElementTypes.THIS_EXPRESSION)
      }
      builder.tokenType === JSTokenTypes.IMPORT_KEYWORD -> {
        builder.advanceLexer()
        // `typeof import('m')` reads the parenthesized arguments with the expression parser and
        // wraps them with the keyword as IMPORT_CALL.
        parser.expressionParser.parseArgumentList()
        reference.done(JSElementTypes.IMPORT_CALL)
      }
      isIdentifierToken(builder.tokenType) || parser.isIdentifierName(builder.tokenType) -> {
        parser.advanceAsIdentifier()
        reference.done(JSElementTypes.REFERENCE_EXPRESSION)
      }
      else -> {
        // With no operand the error is reported and TYPEOF_TYPE is finished over just the keyword.
        reference.drop()
        parser.error("javascript.parser.message.expected.identifier")
        marker.done(BasicTypeScriptElementTypes.TYPEOF_TYPE)
        return
      }
    }
    // Each `.name` wraps the reference built so far, so `typeof a.b.c` nests three
    // REFERENCE_EXPRESSION nodes with `a` innermost; a private `#x` name is also accepted.
    while (builder.tokenType === JSTokenTypes.DOT) {
      reference = reference.precede()
      builder.advanceLexer()
      if (parser.isIdentifierName(builder.tokenType) || builder.tokenType === JSTokenTypes.PRIVATE_IDENTIFIER) {
        parser.advanceAsIdentifier()
      }
      else {
        parser.error("javascript.parser.message.expected.name")
      }
      reference.done(JSElementTypes.REFERENCE_EXPRESSION)
    }
    // Type arguments on the same line, as in `typeof f<string>`, are tried with rollback, so a
    // list that fails leaves TYPEOF_TYPE ending before the `<`.
    if (builder.tokenType === JSTokenTypes.LT && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      tryParseTypeArgumentList(true, false, false)
    }
    marker.done(BasicTypeScriptElementTypes.TYPEOF_TYPE)
  }

  /** `import('m').A.B<T>`. */
  private fun parseImportType() {
    val marker = builder.mark()
    var reference = builder.mark()
    // The IMPORT_CALL marker starts before `import`, which is consumed here together with its
    // argument list.
    builder.advanceLexer()
    parser.expressionParser.parseArgumentList()
    reference.done(JSElementTypes.IMPORT_CALL)
    while (builder.tokenType === JSTokenTypes.DOT) {
      reference = reference.precede()
      builder.advanceLexer()
      // Unlike typeof, the member names here do not admit private `#` names.
      if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
      reference.done(JSElementTypes.REFERENCE_EXPRESSION)
    }
    // The type arguments are parsed without rollback or a line-break check, and the whole chain is
    // finished as a single type node.
    if (builder.tokenType === JSTokenTypes.LT) tryParseTypeArgumentList(false, false, false)
    marker.done(singleTypeElementType)
  }

  /** `function(string, number=, ...*): boolean` and `function(new:Foo)`, as written in doc comments. */
  protected open fun parseJSDocFunctionType(): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    if (parser.checkMatches(JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      while (builder.tokenType !== JSTokenTypes.RPAR && !builder.eof()) {
        val parameter = builder.mark()
        // `new:` and `this:` prefixes are skipped as tokens, so the type after them becomes the
        // parameter.
        if ((builder.tokenType === JSTokenTypes.NEW_KEYWORD || builder.tokenType === JSTokenTypes.THIS_KEYWORD) &&
            builder.lookAhead(1) === JSTokenTypes.COLON) {
          builder.advanceLexer()
          builder.advanceLexer()
        }
        if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
        if (!parseType()) {
          parameter.drop()
          parser.error("javascript.parser.message.expected.type")
          break
        }
        // A trailing `=` marks an optional parameter in doc syntax and is kept inside the
        // parameter node.
        if (builder.tokenType === JSTokenTypes.EQ) builder.advanceLexer()
        parameter.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
        if (builder.tokenType !== JSTokenTypes.COMMA) break
        builder.advanceLexer()
      }
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
    }
    marker.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE)
    return true
  }

  /** `<A, B extends C = D>` with `in`, `out` and `const` modifiers. */
  fun parseTypeParameterList() {
    val list = builder.mark()
    builder.advanceLexer()
    // An empty `<>` skips the loop and matches `>` without an error; otherwise a missing comma
    // ends the list and `>` must follow.
    while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
      if (!parseTypeParameter()) {
        parser.error("javascript.parser.message.expected.identifier")
        break
      }
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
    parser.checkMatches(JSTokenTypes.GT, "javascript.parser.message.expected.gt")
    list.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_LIST)
  }

  private fun parseTypeParameter(): Boolean {
    val parameter = builder.mark()
    // A modifier is consumed only while an identifier follows it, so a modifier word with no
    // identifier after it is left to be read as the name.
    if (JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType) && isIdentifierToken(builder.lookAhead(1))) {
      val attributes = builder.mark()
      while (JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType) && isIdentifierToken(builder.lookAhead(1))) {
        builder.advanceLexer()
      }
      attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    }
    // A `+` or `-` before the name is consumed without a node of its own.
    if ((builder.tokenType === JSTokenTypes.PLUS || builder.tokenType === JSTokenTypes.MINUS) && isIdentifierToken(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
    // Rolling back undoes any modifiers and sign, so the caller sees nothing consumed when no name
    // follows.
    if (!isIdentifierToken(builder.tokenType)) {
      parameter.rollbackTo()
      return false
    }
    parser.advanceAsIdentifier()
    parseTypeParameterConstraint()
    // A default follows the constraint, so `<T extends A = B>` gives the parameter both children.
    if (builder.tokenType === JSTokenTypes.EQ) {
      val default = builder.mark()
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
      default.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_DEFAULT)
    }
    parameter.done(BasicTypeScriptElementTypes.TYPE_PARAMETER)
    return true
  }

  protected open fun parseTypeParameterConstraint() {
    if (builder.tokenType !== JSTokenTypes.EXTENDS_KEYWORD) return
    val constraint = builder.mark()
    builder.advanceLexer()
    if (!parseType()) parser.error("javascript.parser.message.expected.type")
    constraint.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
  }

  /**
   * `<A, B>` as type arguments. With `revert` a list that does not parse cleanly is taken back
   * and false answered; in expressions the list must be followed by a token that may follow it
   * there, such as `(`, a template or an operator that cannot start an expression.
   */
  open fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
    if (builder.tokenType !== JSTokenTypes.LT) return false
    // In expressions a `<` after a line break is not taken as type arguments unless allowNewLine
    // is set.
    if (!allowNewLine && isExpression && JavaScriptParserBase.hasLineTerminatorBefore(builder)) return false
    val list = builder.mark()
    builder.advanceLexer()
    // An empty `<>` is not a valid list and is marked as failing at once.
    var ok = builder.tokenType !== JSTokenTypes.GT
    while (ok && builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
      if (!parseTypeInGenericArgument()) {
        ok = false
        break
      }
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
    if (builder.tokenType === JSTokenTypes.GT) {
      // rawLookup also sees whitespace, so only a token joined directly to `>` counts: `>>` or
      // `>=` written without a space makes the list fail in an expression.
      if (isExpression && GT_CONTINUATIONS.contains(builder.rawLookup(1))) ok = false
      builder.advanceLexer()
    }
    else {
      ok = false
    }
    // In an expression the list must be followed by a token that cannot carry on as comparisons:
    // `f<T>(x)` keeps it, while `a < b > c` fails because `c` can start an expression, and with
    // revert the tokens are read again as operators.
    if (ok && isExpression && !canFollowTypeArgumentsInExpression(builder.tokenType)) ok = false
    // Without revert a failing list is reported yet still finished as TYPE_ARGUMENT_LIST, and true
    // is answered.
    if (!ok) {
      if (revert) {
        list.rollbackTo()
        return false
      }
      parser.error("javascript.parser.message.expected.gt")
    }
    list.done(BasicTypeScriptElementTypes.TYPE_ARGUMENT_LIST)
    return true
  }

  private fun canFollowTypeArgumentsInExpression(tokenType: IElementType?): Boolean {
    // The end of input and a line break after `>` also end the expression, so they accept the
    // list.
    if (tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.BACKQUOTE || tokenType == null) return true
    if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) return true
    return !parser.expressionParser.canStartExpression(tokenType)
  }

  /**
   * Lists here may span lines and roll back on failure; the expression follow check is skipped
   * when the expression parser reports that it is inside a reference list.
   */
  fun parseOptionalTypeArgumentListInExpression(): Boolean =
    builder.tokenType === JSTokenTypes.LT && tryParseTypeArgumentList(true, true, !parser.expressionParser.isInReferenceList)

  companion object {
    // Exposed as a static field for Java callers; these keywords become a single type node unless
    // a `.` follows.
    @JvmField
    val PRIMITIVE_TYPES: TokenSet = TokenSet.create(
      JSTokenTypes.ANY_KEYWORD, JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.STRING_KEYWORD, JSTokenTypes.BOOLEAN_KEYWORD,
      JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.BIGINT_KEYWORD, JSTokenTypes.NEVER_KEYWORD, JSTokenTypes.UNKNOWN_KEYWORD,
      JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.VOID_KEYWORD, JSTokenTypes.UNDEFINED_KEYWORD, JSTokenTypes.NULL_KEYWORD,
      JSTokenTypes.MIXED_KEYWORD)

    // Keywords that count as identifier names yet are never read as the start of a type name by
    // parseDistinctTypeNoSuffix.
    private val RESERVED_NON_TYPES: TokenSet = TokenSet.create(
      JSTokenTypes.EXTENDS_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.INSTANCEOF_KEYWORD, JSTokenTypes.NEW_KEYWORD,
      JSTokenTypes.DEFAULT_KEYWORD, JSTokenTypes.CASE_KEYWORD, JSTokenTypes.ELSE_KEYWORD, JSTokenTypes.RETURN_KEYWORD,
      JSTokenTypes.IMPLEMENTS_KEYWORD, JSTokenTypes.AS_KEYWORD, JSTokenTypes.SATISFIES_KEYWORD, JSTokenTypes.IS_KEYWORD)

    // Tokens that, joined directly to a closing `>`, show the `>` is part of a shift, comparison
    // or assignment operator in an expression.
    private val GT_CONTINUATIONS: TokenSet = TokenSet.create(
      JSTokenTypes.GT, JSTokenTypes.GE, JSTokenTypes.EQ, JSTokenTypes.GTGT, JSTokenTypes.GTGTEQ, JSTokenTypes.EQEQ, JSTokenTypes.EQEQEQ)

    // Together with identifiers and identifier names, these are the tokens canStartType accepts
    // after keyof, unique or readonly.
    private val TYPE_START_TOKENS: TokenSet = TokenSet.create(
      JSTokenTypes.LPAR, JSTokenTypes.LT, JSTokenTypes.LBRACE, JSTokenTypes.LBRACE_OR, JSTokenTypes.LBRACKET,
      JSTokenTypes.STRING_LITERAL, JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.MINUS,
      JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.FALSE_KEYWORD, JSTokenTypes.BACKQUOTE, JSTokenTypes.TYPEOF_KEYWORD,
      JSTokenTypes.THIS_KEYWORD, JSTokenTypes.IMPORT_KEYWORD, JSTokenTypes.NEW_KEYWORD, JSTokenTypes.VOID_KEYWORD,
      JSTokenTypes.NULL_KEYWORD, JSTokenTypes.MULT, JSTokenTypes.QUEST, JSTokenTypes.FUNCTION_KEYWORD)
  }
}
