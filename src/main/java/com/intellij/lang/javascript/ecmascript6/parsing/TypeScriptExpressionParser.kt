/*
 * Extends the ES6 expression parser with TypeScript expression forms. These are `as` and
 * `satisfies` with a type on the right, `<Type>expr` assertions, `as const`, generic arrow
 * functions, type arguments after expressions and non-null `!` assertions. Type parts are handed
 * to parser.typeParser. In dialects with the E4X feature (the JSX case), a leading `<` may open a
 * tag, so checkCanBeArrowForJSX uses token lookahead to decide whether to try a generic arrow
 * function.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSKeywordSets
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.lang.javascript.dialects.JSLanguageFeature
import com.intellij.lang.javascript.parsing.ExpressionParser
import com.intellij.lang.javascript.parsing.JavaScriptParserBase
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType

/**
 * A class for parsing expressions which uses TypeScript rules.
 */
open class TypeScriptExpressionParser(parser: TypeScriptParser) : ES6ExpressionParser<TypeScriptParser>(parser) {

  override fun parseUnaryExpression() = parseUnaryExpressionInner()

  override fun getBinaryExpressionElementType(signType: IElementType?): IElementType {
    if (signType === JSTokenTypes.AS_KEYWORD) {
      return JSElementTypes.TYPE_AS_EXPRESSION
    }
    if (signType === JSTokenTypes.SATISFIES_KEYWORD) {
      return JSElementTypes.TYPE_SATISFIES_EXPRESSION
    }
    return super.getBinaryExpressionElementType(signType)
  }

  /**
   * `as const` produces a CONST_TYPE node without calling the type parser. Otherwise the right
   * side of `as` or `satisfies` is parsed as a type, and a failed type parse yields FAIL_AND_STOP.
   */
  override fun parseBinaryRightHandSide(type: IElementType?): ExpressionParser.BinaryParsingState {
    if (type === JSTokenTypes.AS_KEYWORD) {
      if (builder.tokenType === JSTokenTypes.CONST_KEYWORD) {
        advanceConstTypeInCast()
        return ExpressionParser.BinaryParsingState.STOP
      }
      return parseTypeInRHS()
    }
    if (type === JSTokenTypes.SATISFIES_KEYWORD) {
      return parseTypeInRHS()
    }
    return super.parseBinaryRightHandSide(type)
  }

  private fun parseTypeInRHS(): ExpressionParser.BinaryParsingState {
    return if (parser.typeParser.parseType()) ExpressionParser.BinaryParsingState.STOP else ExpressionParser.BinaryParsingState.FAIL_AND_STOP
  }

  /**
   * The order matters: first a generic arrow function is tried, then, outside JSX only, a
   * `<Type>expr` assertion, and finally the base unary parse. For example, `<any>x` reaches the
   * assertion branch when parseArrowFunction returns false.
   */
  private fun parseUnaryExpressionInner(): Boolean {
    if (builder.tokenType === JSTokenTypes.LT) {
      // we're not sure if this is cast, arrow function, or tag, here is simplified look ahead.
      val canBeArrow = checkCanBeArrowForJSX(0)
      if (canBeArrow && parser.functionParser.parseArrowFunction()) {
        return true
      }
      if (isRegularTypeScript) {
        val expr = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.CONST_KEYWORD) {
          advanceConstTypeInCast()
        }
        else {
          parser.typeParser.parseType()
        }
        if (builder.tokenType !== JSTokenTypes.GT) {
          // opsss, this might be an operator, e.g. (1 < 2)
          // at least we need to advance after <Type> case
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.gt"))
        }
        else {
          builder.advanceLexer()
        }
        // The operand is parsed recursively, so `<A><B>x` nests assertions. A missing operand is
        // reported, but the TYPE_ASSERTION node is still closed and true is returned.
        if (!parseUnaryExpression()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        expr.done(JSElementTypes.TYPE_ASSERTION)
        return true
      }
    }
    else if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
      // in JSX files the generic after `async` might be a tag, e.g. <T = never,>
      val canBeArrow = isRegularTypeScript || checkCanBeArrowForJSX(1)
      // Outside JSX, any `async` start is tried as an arrow. In JSX the lookahead offset of 1
      // skips the `async` before the `<`.
      if (canBeArrow && parser.functionParser.parseArrowFunction()) {
        return true
      }
    }
    return super.parseUnaryExpression()
  }

  private fun advanceConstTypeInCast() {
    val marker = builder.mark()
    builder.advanceLexer()
    marker.done(BasicTypeScriptElementTypes.CONST_TYPE)
  }

  /**
   * Returns false only in JSX dialects, when `<` and an identifier are followed by neither `,` nor
   * `=`, or by `extends` and then `=` or `>`. For example, `<T,>`, `<T = never,>` and `<T extends
   * U>` pass, while `<div>`, `<T>` and `<T extends>` do not.
   */
  private fun checkCanBeArrowForJSX(additionalLookaheadSteps: Int): Boolean {
    var canBeArrow = true
    if (!isRegularTypeScript && isIdentifierToken(builder.lookAhead(additionalLookaheadSteps + 1))) {
      val head2 = builder.lookAhead(additionalLookaheadSteps + 2)
      if (head2 === JSTokenTypes.EXTENDS_KEYWORD) {
        val head3 = builder.lookAhead(additionalLookaheadSteps + 3)
        if (head3 === JSTokenTypes.EQ || head3 === JSTokenTypes.GT) {
          canBeArrow = false
        }
      }
      else if (head2 !== JSTokenTypes.COMMA && head2 !== JSTokenTypes.EQ) {
        canBeArrow = false
      }
    }
    return canBeArrow
  }

  /**
   * True when the dialect lacks E4X, which this class treats as the non-JSX case.
   */
  val isRegularTypeScript: Boolean
    get() = !parser.dialect.hasFeature(JSLanguageFeature.E4X)

  /**
   * After a parenthesized expression, a `<` leads to a type-argument-list attempt with revert set.
   * Its result is ignored, and true is returned regardless.
   */
  override fun parsePrimaryExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.LPAR) {
      parseParenthesizedExpression()
      if (builder.tokenType === JSTokenTypes.LT) {
        parser.typeParser.tryParseTypeArgumentList(true, false, true)
      }
      return true
    }
    return super.parsePrimaryExpression()
  }

  /**
   * Type arguments close the current node as EXPRESSION_WITH_TYPE_ARGUMENTS unless a `(` or a
   * backquote follows, or the expression is in an extends/implements list. So `f<string>` is
   * wrapped, while `f<string>()` is not wrapped here. A `!` on the same line closes a
   * NOT_NULL_EXPRESSION. In both wrapping cases markerRef receives a preceding marker, so later
   * member parts wrap the new node.
   */
  override fun parseDialectSpecificMemberExpressionPart(markerRef: Ref<PsiBuilder.Marker>, isInExtendsOrImplementsList: Boolean): Boolean {
    val marker = markerRef.get()
    if (parser.typeParser.parseOptionalTypeArgumentListInExpression()) {
      if (!isInExtendsOrImplementsList &&
          builder.tokenType !== JSTokenTypes.LPAR && builder.tokenType !== JSTokenTypes.BACKQUOTE) {
        marker.done(JSElementTypes.EXPRESSION_WITH_TYPE_ARGUMENTS)
        markerRef.set(marker.precede())
      }
      return true
    }
    else if (builder.tokenType === JSTokenTypes.EXCL && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      // Non-null assertion operator
      builder.advanceLexer()
      marker.done(JSElementTypes.NOT_NULL_EXPRESSION)
      markerRef.set(marker.precede())
      return true
    }
    return false
  }

  override val newExpressionElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_NEW_EXPRESSION

  /**
   * `as` and `satisfies` get priority 6, or -1 when a line break precedes them. Next,
   * collapseGtAndGetPriority is tried, and the base priority is used only when that returns 0 or
   * less.
   */
  override fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD) {
      if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) return -1
      if (advance) builder.advanceLexer()
      return 6
    }
    val priority = collapseGtAndGetPriority(advance, builder)
    return if (priority > 0) { priority } else super.getCurrentBinarySignPriority(allowIn, advance)
  }

  /**
   * A property name immediately followed by `<`, as in `foo<T>`, also counts as a function
   * property start.
   */
  override fun isFunctionPropertyStart(builder: PsiBuilder): Boolean {
    return JSKeywordSets.PROPERTY_NAMES.contains(builder.tokenType) &&
           builder.lookAhead(1) === JSTokenTypes.LT ||
           super.isFunctionPropertyStart(builder)
  }

  override fun getFunctionPropertyElementType(): IElementType {
    return JSElementTypes.TYPESCRIPT_FUNCTION_PROPERTY
  }

  /**
   * Parses one type, then advances through every remaining token up to end of input and wraps them
   * all in EMBEDDED_EXPRESSION.
   */
  override fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()
    parser.typeParser.parseTypeInGenericArgument()
    while (!builder.eof()) {
      builder.advanceLexer()
    }
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /**
   * A `<` counts only if a type argument list parses, with revert set, and a `(` follows it, as in
   * `foo<T>(x)`.
   */
  override fun isParenAfterReferenceSeparator(tokenType: IElementType?): Boolean {
    if (super.isParenAfterReferenceSeparator(tokenType)) {
      return true
    }
    else if (tokenType === JSTokenTypes.LT) {
      return parser.typeParser.tryParseTypeArgumentList(true, false, true) &&
             builder.tokenType === JSTokenTypes.LPAR
    }
    return false
  }
}
