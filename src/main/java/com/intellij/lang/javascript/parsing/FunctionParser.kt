/*
 * Builds PSI nodes for JavaScript functions on a PsiBuilder. Declarations and expressions pass
 * through parseFunctionAfterAttributes and parseFunctionTail: type parameters, then the parameter
 * list, then the return type, then the body. parseArrowFunction parses ahead and rolls back when
 * no `=>` follows. Every function node starts with an attribute list, which holds `async` when
 * that keyword is present. Bodies are first scanned by counting braces, and only unbalanced input
 * is parsed at once, inside inFunctionContext, which sets the parser's async, generator and
 * plain-function flags and then restores them.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.tree.IElementType

/**
 * Function declarations and expressions, arrow functions, methods, parameters and bodies. A
 * function body whose braces balance is collapsed into a lazy block parsed when first opened.
 */
open class FunctionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * These four open properties supply the node types that every done call in this class uses, so a
   * dialect subclass can swap in its own types without changing the parsing steps.
   */
  open val functionDeclarationElementType: IElementType
    get() = JSElementTypes.FUNCTION_DECLARATION

  open val functionExpressionElementType: IElementType
    get() = JSElementTypes.FUNCTION_EXPRESSION

  open val parameterListElementType: IElementType
    get() = JSElementTypes.PARAMETER_LIST

  open val parameterElementType: IElementType
    get() = JSElementTypes.FORMAL_PARAMETER

  /** `function` or `async function` at statement level; an empty attribute list is made for it. */
  fun parseFunctionDeclaration() {
    val marker = builder.mark()
    // Only the declaration marker gets a custom left-edge binder, which changes which leading
    // tokens the node takes in; expression markers keep the default binding.
    marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    // The attribute list is opened before the `function` keyword is checked, so it sits inside the
    // function node even when the keyword turns out to be missing.
    val isAsync = parseAsyncAttributeList()
    parseFunctionAfterAttributes(marker, isAsync, false)
  }

  fun parseFunctionExpression() {
    val marker = builder.mark()
    val isAsync = parseAsyncAttributeList()
    parseFunctionAfterAttributes(marker, isAsync, true)
  }

  private fun parseAsyncAttributeList(): Boolean {
    val attributes = builder.mark()
    val isAsync = parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async")
    if (isAsync) parser.advanceAsKeyword(JSTokenTypes.ASYNC_KEYWORD)
    // The list is completed even when it is empty, so each function node has the same first child
    // whether or not `async` was written.
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    return isAsync
  }

  /** From the `function` keyword on; the marker already holds the attribute list. */
  fun parseFunctionAfterAttributes(marker: PsiBuilder.Marker, isAsync: Boolean, isExpression: Boolean,
                                   nameOptional: Boolean = isExpression) {
    parser.checkMatches(JSTokenTypes.FUNCTION_KEYWORD, "javascript.parser.message.expected.function")
    var isGenerator = false
    // A `*` right after `function` marks a generator; this flag only affects the kind of lazy
    // block and the context used for the body.
    if (builder.tokenType === JSTokenTypes.MULT) {
      isGenerator = true
      builder.advanceLexer()
    }
    if (isIdentifierToken(builder.tokenType)) {
      parser.advanceAsIdentifier()
    }
    else if (!nameOptional) {
      parser.error("javascript.parser.message.expected.function.name")
    }
    // A body may be left out only for declarations, and only when a subclass overrides
    // isBodyOptional; expressions always require one.
    parseFunctionTail(isAsync, isGenerator, !isExpression && isBodyOptional())
    marker.done(if (isExpression) functionExpressionElementType else functionDeclarationElementType)
  }

  /** Declarations of typed dialects may stop after the signature (overloads, ambient declarations). */
  protected open fun isBodyOptional(): Boolean = false

  /** Type parameters, parameters, return type and body. */
  fun parseFunctionTail(isAsync: Boolean, isGenerator: Boolean, bodyOptional: Boolean) {
    parseTypeParameters()
    parseParameterList()
    parseReturnType()
    if (builder.tokenType === JSTokenTypes.LBRACE) {
      parseFunctionBody(isAsync, isGenerator)
    }
    else if (bodyOptional) {
      parser.statementParser.checkForSemicolon()
    }
    else {
      parser.error("javascript.parser.message.expected.function.body")
    }
  }

  protected open fun parseTypeParameters() {}

  /** `: Type` after the parameters, in dialects with types. */
  protected open fun parseReturnType() {
    // The base class accepts a return type only when isECMAL4 is set; typed dialects override this
    // method.
    if (builder.tokenType === JSTokenTypes.COLON && isECMAL4) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  /** A function body: collapsed into a lazy block when its braces balance, parsed at once otherwise. */
  fun parseFunctionBody(isAsync: Boolean, isGenerator: Boolean) {
    // Precondition: the current token is LBRACE. All callers shown check for it, and otherwise the
    // first step could push depth below zero.
    val type = parser.lazyBlockType(isAsync, isGenerator)
    val marker = builder.mark()
    var depth = 0
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      // For `{ a { b } }` depth goes 1, 2, 1, 0, and the marker collapses right after the final
      // `}` is consumed, so the block covers exactly the balanced braces.
      if (tokenType === JSTokenTypes.LBRACE) depth++ else if (tokenType === JSTokenTypes.RBRACE) depth--
      builder.advanceLexer()
      if (depth == 0) {
        marker.collapse(type)
        return
      }
    }
    // When end of file comes before the braces balance, the scan is undone and the body is parsed
    // statement by statement, so the tree still gets real nodes for incomplete code.
    marker.rollbackTo()
    val body = builder.mark()
    inFunctionContext(isAsync, isGenerator) { parser.statementParser.parseBlockBodyDeeply(false) }
    body.done(type)
  }

  fun <R> inFunctionContext(isAsync: Boolean, isGenerator: Boolean, parse: () -> R): R {
    val async = parser.isAsyncContext
    val generator = parser.isGeneratorContext
    val plain = parser.isInPlainFunction
    // The previous flags are saved first because fillBuilderData overwrites them. The finally
    // block restores them even if parsing throws, so a nested function never leaves its context
    // active in the enclosing one.
    parser.fillBuilderData(isAsync, isGenerator)
    try {
      return parse()
    }
    finally {
      parser.isAsyncContext = async
      parser.isGeneratorContext = generator
      parser.isInPlainFunction = plain
    }
  }

  fun parseParameterList() {
    val marker = builder.mark()
    // Without `(`, an empty parameter list node is still completed so the function keeps its
    // expected shape.
    if (!parser.checkMatches(JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      marker.done(parameterListElementType)
      return
    }
    while (builder.tokenType !== JSTokenTypes.RPAR && !builder.eof()) {
      if (!parseParameter()) {
        // A failed parameter leaves no node behind, so the rest up to `)` is skipped with one
        // error instead of producing an error for each token.
        parser.expressionParser.skipToClosingParenthesis("javascript.parser.message.expected.parameter.name")
        break
      }
      // A trailing comma, as in `(a,)`, ends the loop cleanly because the next token is RPAR.
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== JSTokenTypes.RPAR) {
        parser.error("javascript.parser.message.expected.comma.or.rparen")
        break
      }
    }
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    marker.done(parameterListElementType)
  }

  /** One parameter: a name or pattern, optionally rest, with its type and default. */
  open fun parseParameter(): Boolean {
    val marker = builder.mark()
    parseParameterModifiers()
    // A leading `...` is consumed into the same parameter node; the code does not check where in
    // the list it appears.
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
    val tokenType = builder.tokenType
    val type: IElementType
    if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      parser.expressionParser.parseDestructuringPattern(ExpressionParser.PatternKind.BINDING)
      type = JSElementTypes.DESTRUCTURING_PARAMETER
    }
    else if (isIdentifierToken(tokenType)) {
      parser.advanceAsIdentifier()
      type = parameterElementType
    }
    else if (tokenType === JSTokenTypes.THIS_KEYWORD && hasTypes()) {
      builder.advanceLexer()
      type = parameterElementType
    }
    else {
      // Rolling back removes the marker and any modifiers consumed by parseParameterModifiers, so
      // the caller sees the position unchanged.
      marker.rollbackTo()
      return false
    }
    if (builder.tokenType === JSTokenTypes.QUEST && hasTypes()) builder.advanceLexer()
    parseParameterType()
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
    }
    marker.done(type)
    return true
  }

  protected fun hasTypes(): Boolean = parser.isTypeScript || parser.isFlow

  /** Decorators and modifiers of a parameter, in dialects that have them. */
  protected open fun parseParameterModifiers() {}

  protected open fun parseParameterType() {
    if (builder.tokenType === JSTokenTypes.COLON && (hasTypes() || isECMAL4)) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  /**
   * Tries an arrow function at the current token: `x => ...`, `(a, b) => ...`, `async x => ...`
   * and, in typed dialects, `<T>(a: T): T => ...`. Restores the position and answers false when
   * the tokens turn out to be no arrow function.
   */
  open fun parseArrowFunction(): Boolean {
    val marker = builder.mark()
    val attributes = builder.mark()
    var isAsync = false
    // `async` counts only when no line break follows it and the next token is `(`, `<`, or an
    // identifier followed by `=>`. In `async => 1` it is left in place for the single-parameter
    // check below.
    if (parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && !JavaScriptParserBase.hasLineTerminatorAfter(builder)) {
      val next = builder.lookAhead(1)
      if (next === JSTokenTypes.LPAR || next === JSTokenTypes.LT || isIdentifierToken(next) && builder.lookAhead(2) === JSTokenTypes.EQGT) {
        parser.advanceAsKeyword(JSTokenTypes.ASYNC_KEYWORD)
        isAsync = true
      }
    }
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    // In the unparenthesized form `x => ...`, a parameter list and parameter node are built around
    // the single identifier, so the tree matches the parenthesized form.
    if (isIdentifierToken(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.EQGT) {
      val list = builder.mark()
      val parameter = builder.mark()
      parser.advanceAsIdentifier()
      parameter.done(parameterElementType)
      list.done(parameterListElementType)
    }
    else {
      parseTypeParameters()
      if (builder.tokenType !== JSTokenTypes.LPAR) {
        marker.rollbackTo()
        return false
      }
      parseParameterList()
      parseReturnType()
    }
    // A line break before `=>` rejects the arrow; the rollback also discards the parameter list
    // and any errors reported while parsing it.
    if (builder.tokenType !== JSTokenTypes.EQGT || JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      marker.rollbackTo()
      return false
    }
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.LBRACE) {
      // Arrow functions are never generators, so false is always passed for the generator flag.
      parseFunctionBody(isAsync, false)
    }
    else {
      // An expression body is parsed inside the function context as well, so the arrow's async
      // flag applies to it just as it would to a block body.
      val parsed = inFunctionContext(isAsync, false) { parser.expressionParser.parseAssignmentExpression(true) }
      if (!parsed) parser.error("javascript.parser.message.expected.expression")
    }
    marker.done(functionExpressionElementType)
    return true
  }
}
