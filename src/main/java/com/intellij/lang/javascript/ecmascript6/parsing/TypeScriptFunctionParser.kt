/*
 * Adapts the ES6 function grammar to TypeScript by supplying TypeScript element types and
 * overriding its hooks, while type parameters and return types go to the shared parser.typeParser.
 * isBodyOptional answering true lets a declaration stop after its signature.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.psi.tree.IElementType

/**
 * Typed functions: type parameters, typed parameters with modifiers, return types and type
 * predicates; declarations may end after their signature.
 */
open class TypeScriptFunctionParser(parser: TypeScriptParser) : ES6FunctionParser<TypeScriptParser>(parser) {
  override val functionDeclarationElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_FUNCTION

  override val functionExpressionElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION

  override val parameterListElementType: IElementType
    get() = BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST

  override val parameterElementType: IElementType
    get() = BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER

  override fun isBodyOptional(): Boolean = true

  override fun parseTypeParameters() {
    if (builder.tokenType === JSTokenTypes.LT) parser.typeParser.parseTypeParameterList()
  }

  override fun parseReturnType() {
    // Without a colon no return type is written and nothing is consumed; after it parseReturnType
    // also accepts predicates such as `x is string`.
    if (builder.tokenType !== JSTokenTypes.COLON) return
    builder.advanceLexer()
    if (!parser.typeParser.parseReturnType()) parser.error("javascript.parser.message.expected.type")
  }

  /** Accessibility, `readonly` and `override` of constructor parameters. */
  override fun isParameterModifier(): Boolean {
    val tokenType = builder.tokenType
    if (!JSTokenTypes.ACCESS_MODIFIERS.contains(tokenType) && tokenType !== JSTokenTypes.READONLY_KEYWORD &&
        tokenType !== JSTokenTypes.OVERRIDE_KEYWORD) {
      return false
    }
    // The word is a modifier only when a parameter can follow it, so in `(readonly, x)` the comma
    // leaves readonly as an ordinary parameter name.
    val next = builder.lookAhead(1)
    return isIdentifierToken(next) || next === JSTokenTypes.LBRACE || next === JSTokenTypes.LBRACKET ||
           next === JSTokenTypes.DOT_DOT_DOT || JSTokenTypes.ACCESS_MODIFIERS.contains(next)
  }
}
