/*
 * Parses ActionScript on top of the JavaScript parser: ActionScriptParser selects the ECMAScript 4
 * dialect and hands statements, expressions, functions and types to four sub-parsers, each
 * overriding hooks of its JavaScript base. Statements the base does not know (package, import,
 * include, use namespace) and declarations preceded by attributes go through
 * parseDialectSpecificStatement, which either builds them or answers false so the base parses an
 * ordinary statement. Vector type arguments are parsed by parseGenericSignature, which the
 * expression and type parsers both call when they meet `.<` or a leading `<`. E4X suffixes (`..`,
 * `::`, `@`, `*`, filters) join member expressions through the expression parser's hooks.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.actionscript.ActionScriptElementTypes
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.flex.FlexSupportLoader
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * ActionScript (ECMAScript 4): packages, imports, classes and interfaces whose members are declarations with
 * attributes (modifiers, namespaces, metadata), namespaces, vector types and E4X.
 */
class ActionScriptParser(builder: PsiBuilder) : JavaScriptParser(FlexSupportLoader.ECMA_SCRIPT_L4, builder) {
  override val statementParser: ActionScriptStatementParser by lazy { ActionScriptStatementParser(this) }
  override val expressionParser: ActionScriptExpressionParser by lazy { ActionScriptExpressionParser(this) }
  override val functionParser: ActionScriptFunctionParser by lazy { ActionScriptFunctionParser(this) }
  override val typeParser: ActionScriptTypeParser by lazy { ActionScriptTypeParser(this) }

  /** `.<Type>` after a vector: the type as plain name tokens, or `*`. */
  fun parseGenericSignature() {
    val marker = builder.mark()
    // The opener, `.<` or the `<` seen by parsePrimaryExpression, is consumed without a check. For
    // `.<a.b>` the name `a` is taken, then the `.` followed by `b`, and the `>` closes the
    // GENERIC_SIGNATURE element.
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.MULT) {
      // `.<*>`: the star becomes an ANY_IDENTIFIER token, so it is read as a name and not as a
      // multiplication sign.
      builder.remapCurrentToken(JSTokenTypes.ANY_IDENTIFIER)
      builder.advanceLexer()
    }
    else if (isIdentifierName(builder.tokenType)) {
      advanceAsIdentifier()
      // Only a dot followed by a name continues the qualified name; a dot with nothing after it is
      // left for the `>` check to report.
      while (builder.tokenType === JSTokenTypes.DOT && isIdentifierName(builder.lookAhead(1))) {
        builder.advanceLexer()
        advanceAsIdentifier()
      }
      // A nested `.<` recurses, so each signature checks for its own closing `>`.
      if (builder.tokenType === JSTokenTypes.GENERIC_SIGNATURE_START) parseGenericSignature()
    }
    else {
      // Nothing is consumed here; the `>` check below still runs and the signature element is
      // still closed.
      error("javascript.parser.message.expected.type")
    }
    checkMatches(JSTokenTypes.GT, "javascript.parser.message.expected.gt")
    marker.done(JSElementTypes.GENERIC_SIGNATURE)
  }

  companion object {
    /**
     * Tokens accepted as attributes; parseAttributes takes any number of them in any order, so
     * `static public` and `public static` parse alike.
     */
    val MODIFIERS: TokenSet = TokenSet.create(
      JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD, JSTokenTypes.INTERNAL_KEYWORD,
      JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD, JSTokenTypes.FINAL_KEYWORD, JSTokenTypes.DYNAMIC_KEYWORD,
      JSTokenTypes.NATIVE_KEYWORD, JSTokenTypes.VIRTUAL_KEYWORD)

    /**
     * An identifier followed by one of these keywords or by a modifier is taken as a namespace
     * attribute, as in `ns function f()`.
     */
    val DECLARATION_KEYWORDS: TokenSet = TokenSet.create(
      JSTokenTypes.CLASS_KEYWORD, JSTokenTypes.INTERFACE_KEYWORD, JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.VAR_KEYWORD,
      JSTokenTypes.CONST_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD)
  }
}

class ActionScriptStatementParser(parser: ActionScriptParser) : StatementParser<ActionScriptParser>(parser) {
  /**
   * Names in binding patterns use this type too, since parsePatternTarget asks the statement
   * parser for it.
   */
  override val variableElementType: IElementType
    get() = ActionScriptElementTypes.ACTIONSCRIPT_VARIABLE

  /**
   * Each keyword case returns only when it has built something; when its lookahead test fails,
   * control falls past the `when` to the declaration check, and false lets the base parse an
   * ordinary statement.
   */
  override fun parseDialectSpecificStatement(): Boolean {
    val next = builder.lookAhead(1)
    when (builder.tokenType) {
      JSTokenTypes.PACKAGE_KEYWORD -> if (next === JSTokenTypes.LBRACE || parser.isIdentifierName(next)) {
        parsePackage()
        return true
      }
      JSTokenTypes.IMPORT_KEYWORD -> {
        parseDirective(JSElementTypes.IMPORT_STATEMENT) {
          if (!parser.typeParser.parseQualifiedTypeName(true)) parser.error("javascript.parser.message.expected.name")
        }
        return true
      }
      JSTokenTypes.INCLUDE_KEYWORD -> if (JSTokenTypes.STRING_LITERALS.contains(next)) {
        parseDirective(ActionScriptElementTypes.INCLUDE_DIRECTIVE) { builder.advanceLexer() }
        return true
      }
      JSTokenTypes.USE_KEYWORD -> if (next === JSTokenTypes.NAMESPACE_KEYWORD) {
        // `use namespace a, b;`: this advance passes `namespace`; a missing name is reported
        // without stopping, and the loop ends at the first token that is not a comma.
        parseDirective(ActionScriptElementTypes.USE_NAMESPACE_DIRECTIVE) {
          builder.advanceLexer()
          while (true) {
            if (!parser.typeParser.parseQualifiedTypeName()) parser.error("javascript.parser.message.expected.name")
            if (builder.tokenType !== JSTokenTypes.COMMA) break
            builder.advanceLexer()
          }
        }
        return true
      }
    }
    return isDeclarationStart() && parseDeclarationWithAttributes()
  }

  /** `package a.b { ... }`: the name as a reference, then the statements between the braces. */
  private fun parsePackage() {
    // `package { }` has no name, so the name is parsed only when no brace follows the keyword at
    // once; the element spans from the keyword to the closing brace.
    val marker = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType !== JSTokenTypes.LBRACE) parser.typeParser.parseQualifiedTypeName()
    parseStatementsInBraces()
    marker.done(JSElementTypes.PACKAGE_STATEMENT)
  }

  private fun parseStatementsInBraces() {
    // Without `{` nothing more is consumed, and the caller still closes its element, which then
    // ends at its header.
    if (!parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return
    // The eof test stops the loop on an unterminated body; the `}` check after it reports the
    // missing brace.
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      parseStatementWithRecovery()
    }
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
  }

  /** A keyword, what follows it, and the end of the statement. */
  private fun parseDirective(type: IElementType, body: () -> Unit) {
    // The marker starts at the keyword, so the element covers keyword, body and semicolon; body()
    // runs with the keyword already consumed.
    val marker = builder.mark()
    builder.advanceLexer()
    body()
    checkForSemicolon()
    marker.done(type)
  }

  /**
   * A cheap token test deciding whether parseDeclarationWithAttributes is tried at all. It accepts
   * a declaration keyword or modifier, `[` then an identifier (metadata), an identifier then `::`
   * (a conditional compilation constant), or an identifier then a modifier or declaration keyword
   * (a namespace attribute). It may accept tokens that turn out to be no declaration; that method
   * then rolls back.
   */
  private fun isDeclarationStart(): Boolean {
    val tokenType = builder.tokenType
    val next = builder.lookAhead(1)
    return ActionScriptParser.DECLARATION_KEYWORDS.contains(tokenType) || ActionScriptParser.MODIFIERS.contains(tokenType) ||
           tokenType === JSTokenTypes.LBRACKET && next === JSTokenTypes.IDENTIFIER ||
           tokenType === JSTokenTypes.IDENTIFIER &&
           (next === JSTokenTypes.COLON_COLON || ActionScriptParser.MODIFIERS.contains(next) || ActionScriptParser.DECLARATION_KEYWORDS.contains(next))
  }

  /**
   * Metadata, modifiers, namespaces and conditional compilation constants into an attribute list, then the declaration
   * they belong to, or the block that a constant guards, `CONFIG::debug { ... }`. When neither follows, nothing is
   * consumed and the tokens are parsed as a statement.
   */
  private fun parseDeclarationWithAttributes(): Boolean {
    // Read before parseAttributes consumes `CONFIG::debug`, since afterwards only the `{` remains;
    // a constant placed after other attributes does not open the block case.
    val isConstant = builder.tokenType === JSTokenTypes.IDENTIFIER && builder.lookAhead(1) === JSTokenTypes.COLON_COLON
    val declaration = builder.mark()
    // A doc comment just before the first attribute is bound into the declaration element.
    declaration.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    val attributes = builder.mark()
    parseAttributes()
    // The attribute list is always created, and it is empty when the declaration starts with its
    // keyword.
    attributes.done(ActionScriptElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST)
    val tokenType = builder.tokenType
    when {
      // The class, function and namespace branches close the outer marker, which began before the
      // attributes, so those elements include their metadata and modifiers.
      tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.INTERFACE_KEYWORD -> parseClass(declaration)
      tokenType === JSTokenTypes.FUNCTION_KEYWORD -> parser.functionParser.parseFunction(declaration)
      isVarStatementStart() -> parseVarStatement(declaration)
      tokenType === JSTokenTypes.NAMESPACE_KEYWORD && isIdentifierToken(builder.lookAhead(1)) -> parseNamespace(declaration)
      tokenType === JSTokenTypes.LBRACE && isConstant -> {
        parseBlockBodyDeeply(false)
        declaration.done(JSElementTypes.BLOCK_STATEMENT_EAGER)
      }
      else -> {
        // The rollback undoes attributes already parsed: for `[a];` isDeclarationStart accepts
        // `[a`, parseMetadata consumes `[a]`, no declaration follows, and the tokens are parsed
        // again as an expression statement.
        declaration.rollbackTo()
        return false
      }
    }
    return true
  }

  private fun parseAttributes() {
    while (true) {
      val tokenType = builder.tokenType
      val next = builder.lookAhead(1)
      when {
        tokenType === JSTokenTypes.LBRACKET && next === JSTokenTypes.IDENTIFIER -> parseMetadata()
        ActionScriptParser.MODIFIERS.contains(tokenType) -> builder.advanceLexer()
        // `CONFIG::debug`: all three tokens (identifier, `::`, name) are checked before
        // `repeat(3)` consumes them.
        tokenType === JSTokenTypes.IDENTIFIER && next === JSTokenTypes.COLON_COLON && parser.isIdentifierName(builder.lookAhead(2)) -> {
          val constant = builder.mark()
          repeat(3) { builder.advanceLexer() }
          constant.done(JSElementTypes.CONDITIONAL_COMPILE_VARIABLE_REFERENCE)
        }
        // A namespace name used as an attribute becomes a reference element of its own.
        tokenType === JSTokenTypes.IDENTIFIER &&
        (ActionScriptParser.MODIFIERS.contains(next) || ActionScriptParser.DECLARATION_KEYWORDS.contains(next)) ->
          parser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION)
        else -> return
      }
    }
  }

  /** `[Name]` or `[Name(key="value", "value")]`. */
  private fun parseMetadata() {
    val attribute = builder.mark()
    // The caller checked `[` and an identifier, so these two advances pass the bracket and the
    // metadata name.
    builder.advanceLexer()
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.LPAR) {
      builder.advanceLexer()
      while (builder.tokenType !== JSTokenTypes.RPAR && !builder.eof()) {
        val pair = builder.mark()
        // `key=` is optional, and then exactly one token is taken as the value, whatever its kind.
        // `[Event(name="change", type="x")]` gives two pairs, each spanning key, `=` and string.
        if (parser.isIdentifierName(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.EQ) {
          builder.advanceLexer()
          builder.advanceLexer()
        }
        // A value missing before `,` or `)` is reported, and the pair is still closed with the key
        // alone.
        if (builder.tokenType === JSTokenTypes.COMMA || builder.tokenType === JSTokenTypes.RPAR) {
          parser.error("javascript.parser.message.expected.attribute.value")
        }
        else {
          builder.advanceLexer()
        }
        pair.done(JSElementTypes.ATTRIBUTE_NAME_VALUE_PAIR)
        // No comma after a value ends the list; checkMatches then reports anything but `)`.
        if (builder.tokenType !== JSTokenTypes.COMMA) break
        builder.advanceLexer()
      }
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    attribute.done(JSElementTypes.ATTRIBUTE)
  }

  /** A class or interface; its members are declarations between the braces. */
  private fun parseClass(declaration: PsiBuilder.Marker) {
    val isInterface = builder.tokenType === JSTokenTypes.INTERFACE_KEYWORD
    builder.advanceLexer()
    // Only a plain IDENTIFIER token is accepted as the name; on error nothing is consumed.
    if (builder.tokenType === JSTokenTypes.IDENTIFIER) {
      parser.advanceAsIdentifier()
    }
    else {
      parser.error("javascript.parser.message.expected.class.name")
    }
    // An interface may extend several types, a class only one: for a class the list stops after
    // its first member even when a comma follows.
    if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) parseReferenceList(JSElementTypes.EXTENDS_LIST, isInterface)
    // `implements` after an interface is left unconsumed, so parseStatementsInBraces reports the
    // missing `{` at it.
    if (builder.tokenType === JSTokenTypes.IMPLEMENTS_KEYWORD && !isInterface) parseReferenceList(JSElementTypes.IMPLEMENTS_LIST, true)
    // Members are parsed as statements between the braces, the same path as package contents.
    parseStatementsInBraces()
    declaration.done(ActionScriptElementTypes.ACTIONSCRIPT_CLASS)
  }

  private fun parseReferenceList(type: IElementType, multiple: Boolean) {
    val list = builder.mark()
    builder.advanceLexer()
    while (true) {
      val member = builder.mark()
      // A member that is no type name is dropped and reported, and the list ends there; both kinds
      // of list use EXTENDS_LIST_MEMBER.
      if (!parser.typeParser.parseQualifiedTypeName()) {
        member.drop()
        parser.error("javascript.parser.message.expected.type.name")
        break
      }
      member.done(JSElementTypes.EXTENDS_LIST_MEMBER)
      if (!multiple || builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
    list.done(type)
  }

  /** `namespace name = "uri";` */
  private fun parseNamespace(declaration: PsiBuilder.Marker) {
    // The caller checked that an identifier follows `namespace`, so the name is taken without a
    // test; `namespace ns;` with no value is complete.
    builder.advanceLexer()
    parser.advanceAsIdentifier()
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
    }
    checkForSemicolon()
    declaration.done(ActionScriptElementTypes.NAMESPACE_DECLARATION)
  }
}

class ActionScriptFunctionParser(parser: ActionScriptParser) : FunctionParser<ActionScriptParser>(parser) {
  override val functionDeclarationElementType: IElementType
    get() = ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION

  override val functionExpressionElementType: IElementType
    get() = ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION_EXPRESSION

  override val parameterElementType: IElementType
    get() = ActionScriptElementTypes.ACTIONSCRIPT_PARAMETER

  /** From the `function` keyword on, accessors included; interface and native functions have no body. */
  fun parseFunction(declaration: PsiBuilder.Marker) {
    // Passes `function`. `get` or `set` counts as an accessor keyword only when a name follows, so
    // in `function get()` the word is the function's own name.
    builder.advanceLexer()
    val tokenType = builder.tokenType
    if ((tokenType === JSTokenTypes.GET_KEYWORD || tokenType === JSTokenTypes.SET_KEYWORD) && parser.isIdentifierName(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
    if (parser.isIdentifierName(builder.tokenType)) {
      parser.advanceAsIdentifier()
    }
    else {
      parser.error("javascript.parser.message.expected.function.name")
    }
    parseFunctionTail(false, false, true)
    // `declaration` began before the attributes, so the function element includes them.
    declaration.done(functionDeclarationElementType)
  }
}

class ActionScriptExpressionParser(parser: ActionScriptParser) : ExpressionParser<ActionScriptParser>(parser) {
  /** `.<Type>` of a vector, `..name` (descendants) and `ns::name`. */
  override fun parseDialectSpecificMemberExpressionPart(markerRef: Ref<PsiBuilder.Marker>, isInExtendsOrImplementsList: Boolean): Boolean {
    // Each E4X branch closes the current marker and stores a new one preceding it in markerRef, so
    // the caller's loop nests further suffixes around the result. The base reads `::` as a bind
    // operator only outside ECMAL4, so here it reaches this hook.
    val expr = markerRef.get()
    when (builder.tokenType) {
      // `Vector.<int>`: the signature is added inside the marker still open, which is neither
      // closed nor replaced here.
      JSTokenTypes.GENERIC_SIGNATURE_START -> parser.parseGenericSignature()
      // `xml..item` becomes a reference whose qualifier is `xml`.
      JSTokenTypes.DOT_DOT -> {
        builder.advanceLexer()
        parseNameAfterDot()
        expr.done(JSElementTypes.REFERENCE_EXPRESSION)
        markerRef.set(expr.precede())
      }
      // `ns::name`: the qualifier already parsed becomes the namespace reference, then a reference
      // element wraps it together with `::` and the name.
      JSTokenTypes.COLON_COLON -> {
        expr.done(JSElementTypes.E4X_NAMESPACE_REFERENCE)
        val reference = expr.precede()
        builder.advanceLexer()
        parseE4XName()
        reference.done(JSElementTypes.REFERENCE_EXPRESSION)
        markerRef.set(reference.precede())
      }
      else -> return false
    }
    return true
  }

  /** Besides names: `@attribute`, `*`, `ns::name` and the filter `(condition)`. */
  override fun parseNameAfterDot() {
    // A filter such as `xml.(@id == 1)`: the parenthesized condition takes the place of the name.
    if (builder.tokenType === JSTokenTypes.LPAR) {
      parseParenthesizedExpression()
    }
    else if (parser.isIdentifierName(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.COLON_COLON) {
      // `a.ns::b`: the name before `::` becomes a reference wrapped as the namespace reference;
      // the name after `::` is parsed like any E4X name.
      val namespace = builder.mark()
      parser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION)
      namespace.done(JSElementTypes.E4X_NAMESPACE_REFERENCE)
      builder.advanceLexer()
      parseE4XName()
    }
    else {
      parseE4XName()
    }
  }

  private fun parseE4XName() {
    // An optional `@`, then either `*` remapped to ANY_IDENTIFIER, as in `xml.@*`, or an ordinary
    // name through the base, which reports a missing one.
    if (builder.tokenType === JSTokenTypes.AT) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.MULT) {
      builder.remapCurrentToken(JSTokenTypes.ANY_IDENTIFIER)
      builder.advanceLexer()
    }
    else {
      super.parseNameAfterDot()
    }
  }

  /** `@attribute` in a filter, and the `<Type>[...]` of a vector literal after `new`. */
  override fun parsePrimaryExpression(): Boolean {
    // `new <int>[1, 2]`: the signature becomes an element of its own, the base then parses the
    // array literal after it, and the base's answer is returned as is.
    if (builder.tokenType === JSTokenTypes.LT) {
      parser.parseGenericSignature()
      return super.parsePrimaryExpression()
    }
    if (builder.tokenType !== JSTokenTypes.AT) return super.parsePrimaryExpression()
    // A bare `@id`, as in a filter condition, is a reference with no qualifier.
    val marker = builder.mark()
    parseE4XName()
    marker.done(JSElementTypes.REFERENCE_EXPRESSION)
    return true
  }
}

class ActionScriptTypeParser(parser: ActionScriptParser) : JSPsiTypeParser<ActionScriptParser>(parser) {
  /** A type name may end in the `.<Type>` of a vector. */
  override fun parseType(): Boolean {
    // `*` is left to the base. Otherwise the name and an optional `.<Type>` are wrapped in one
    // single-type element; when no name is found the marker is dropped and false returned.
    if (builder.tokenType === JSTokenTypes.MULT) return super.parseType()
    val type = builder.mark()
    if (!parseQualifiedTypeName()) {
      type.drop()
      return false
    }
    if (builder.tokenType === JSTokenTypes.GENERIC_SIGNATURE_START) parser.parseGenericSignature()
    type.done(singleTypeElementType)
    return true
  }
}
