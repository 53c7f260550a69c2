/*
 * Parses Flow by reusing the TypeScript parser and overriding it only where Flow syntax differs.
 * FlowJSParser wires up four sub-parsers, each created lazily on first use. They reach each other
 * through the shared parser: the expression parser calls parser.typeParser for a cast, and the
 * function parser calls parser.expressionParser for a predicate argument. All of them read and
 * advance the one PsiBuilder. Most overrides look ahead, parse a Flow-only form under their own
 * marker, and otherwise defer to the TypeScript method.
 */
package com.intellij.lang.javascript.flow.psi

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptExpressionParser
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptFunctionParser
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptStatementParser
import com.intellij.lang.javascript.flow.flowJSElementTypes
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.psi.tree.IElementType

/**
 * Flow: JavaScript with type annotations, maybe types, exact objects, type casts, `%checks`,
 * opaque types and `declare` forms. The type grammar is shared with TypeScript.
 */
class FlowJSParser(builder: PsiBuilder) : TypeScriptParser(JavaScriptSupportLoader.FLOW_JS, builder) {
  override val expressionParser: FlowJSExpressionParser by lazy { FlowJSExpressionParser(this) }
  override val statementParser: FlowJSStatementParser by lazy { FlowJSStatementParser(this) }
  override val functionParser: FlowJSFunctionParser by lazy { FlowJSFunctionParser(this) }
  override val typeParser: FlowJSTypeParser by lazy { FlowJSTypeParser(this) }
}

class FlowJSExpressionParser(parser: FlowJSParser) : TypeScriptExpressionParser(parser) {
  /** `(expression: Type)` is a type cast. */
  override fun parseParenthesizedExpression() {
    // The marker is taken before stepping past the opening parenthesis, so both kinds of node
    // include the parentheses. The current token is expected to be '('.
    val marker = builder.mark()
    builder.advanceLexer()
    parseExpectedExpression()
    // Example: (x: number) becomes a typeCast node holding x and the type, while (x) stays a
    // parenthesized expression. A missing type still yields a typeCast, together with an error.
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
      marker.done(flowJSElementTypes.typeCast)
      return
    }
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    marker.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
  }
}

class FlowJSFunctionParser(parser: FlowJSParser) : TypeScriptFunctionParser(parser) {
  /**
   * Flow function declarations and expressions get their own element types instead of the
   * TypeScript ones; the same holds for classes in the statement parser.
   */
  override val functionDeclarationElementType: IElementType
    get() = flowJSElementTypes.flowJsFunction

  override val functionExpressionElementType: IElementType
    get() = flowJSElementTypes.flowJsFunctionExpression

  /** The return type may be followed by `%checks` or `%checks(expression)`. */
  override fun parseReturnType() {
    super.parseReturnType()
    // Only the shape "% followed by an identifier" is checked, not that the word is checks.
    // Example: in ): boolean %checks(x != null), the %, the word and the parenthesized expression
    // all go into one typePredicate node. The two advances skip the % and the identifier.
    if (builder.tokenType === JSTokenTypes.PERC && builder.lookAhead(1) === JSTokenTypes.IDENTIFIER) {
      val predicate = builder.mark()
      builder.advanceLexer()
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.LPAR) {
        builder.advanceLexer()
        parser.expressionParser.parseExpectedExpression()
        parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
      }
      predicate.done(flowJSElementTypes.typePredicate)
    }
  }
}

class FlowJSStatementParser(parser: FlowJSParser) : TypeScriptStatementParser(parser) {
  override val classElementType: IElementType
    get() = flowJSElementTypes.flowJsClass

  override val classExpressionElementType: IElementType
    get() = flowJSElementTypes.flowJsClassExpression

  /**
   * Returns true when a Flow form was parsed here. The declare module check runs first: a dot
   * right after module means module.exports, which parseDeclareExport handles; otherwise it is a
   * module with a body. An opaque type is looked for at offset 1 after declare and at offset 0
   * without it.
   */
  override fun parseDialectSpecificStatement(): Boolean {
    val isDeclare = parser.isContextualKeyword(JSTokenTypes.DECLARE_KEYWORD, "declare")
    if (isDeclare && parser.isContextualKeywordAt(1, JSTokenTypes.MODULE_KEYWORD, "module")) {
      if (builder.lookAhead(2) === JSTokenTypes.DOT) parseDeclareExport() else parseDeclareModule()
      return true
    }
    if (isDeclare && builder.lookAhead(1) === JSTokenTypes.EXPORT_KEYWORD) {
      parseDeclareExport()
      return true
    }
    if (isOpaqueTypeStart(if (isDeclare) 1 else 0)) {
      parseDeclarationWithAttributes()
      return true
    }
    return super.parseDialectSpecificStatement()
  }

  /**
   * at is the lookahead offset of opaque, and type must come right after it.
   */
  private fun isOpaqueTypeStart(at: Int): Boolean =
    parser.isContextualKeywordAt(at, JSTokenTypes.OPAQUE_KEYWORD, "opaque") && parser.isContextualKeywordAt(at + 1, JSTokenTypes.TYPE_KEYWORD, "type")

  override fun parseDeclarationModifier(): Boolean {
    // Each call consumes one leading word and returns true. For declare opaque type, declare goes
    // first, after which opaque type holds at offset 0 for the next call. advanceAsKeyword
    // consumes the contextual word as its keyword token.
    if (parser.isContextualKeyword(JSTokenTypes.DECLARE_KEYWORD, "declare") && isOpaqueTypeStart(1)) {
      parser.advanceAsKeyword(JSTokenTypes.DECLARE_KEYWORD)
      return true
    }
    if (isOpaqueTypeStart(0)) {
      parser.advanceAsKeyword(JSTokenTypes.OPAQUE_KEYWORD)
      return true
    }
    return super.parseDeclarationModifier()
  }

  /** `declare module "m" { ... }` */
  private fun parseDeclareModule() {
    // The marker covers the whole form, so the flowModule node is closed even when the name or the
    // braces are missing.
    val marker = builder.mark()
    parser.advanceAsKeyword(JSTokenTypes.DECLARE_KEYWORD)
    parser.advanceAsKeyword(JSTokenTypes.MODULE_KEYWORD)
    // A string in either quote style, or a plain identifier, is accepted as the module name.
    // Anything else reports an error without consuming a token.
    if (builder.tokenType === JSTokenTypes.STRING_LITERAL || builder.tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL ||
        isIdentifierToken(builder.tokenType)) {
      builder.advanceLexer()
    }
    else {
      parser.error("javascript.parser.message.expected.string.literal")
    }
    // Without an opening brace, no body is parsed. Otherwise statements are read until } or the
    // end of the file.
    if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
        parseStatementWithRecovery()
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    marker.done(flowJSElementTypes.flowModule)
  }

  /** `declare export ...`, `declare export default Type;` and `declare module.exports: Type;` */
  private fun parseDeclareExport() {
    val marker = builder.mark()
    parser.advanceAsKeyword(JSTokenTypes.DECLARE_KEYWORD)
    // This method is reached either on declare export or, from parseDialectSpecificStatement, on
    // declare module followed by a dot.
    if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.DEFAULT_KEYWORD) {
        builder.advanceLexer()
        // After declare export default, a function, class, var, const or let keyword leads to
        // parseStatement; anything else is read as a type. Example: declare export default string;
        // parses a type, while declare export default class A {} parses a statement.
        if (!isDeclarationKeyword()) {
          if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
          checkForSemicolon()
          // Closing the marker and returning here keeps it from being done a second time at the
          // end.
          marker.done(flowJSElementTypes.declareExportDeclaration)
          return
        }
      }
      parseStatement()
    }
    else {
      // This branch relies on the caller having seen a dot at offset 2. module is consumed as a
      // keyword, the next advance skips that dot, and the name after it (exports) is taken as an
      // identifier before the : Type.
      parser.advanceAsKeyword(JSTokenTypes.MODULE_KEYWORD)
      builder.advanceLexer()
      if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
      if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
      }
      checkForSemicolon()
    }
    marker.done(flowJSElementTypes.declareExportDeclaration)
  }

  private fun isDeclarationKeyword(): Boolean {
    val tokenType = builder.tokenType
    return tokenType === JSTokenTypes.FUNCTION_KEYWORD || tokenType === JSTokenTypes.CLASS_KEYWORD ||
           tokenType === JSTokenTypes.VAR_KEYWORD || tokenType === JSTokenTypes.CONST_KEYWORD || tokenType === JSTokenTypes.LET_KEYWORD
  }

  override fun parseImportModifier() {
    // Consumes typeof as the import modifier, so import typeof X from 'm' parses. Other tokens go
    // to the TypeScript handling.
    if (builder.tokenType === JSTokenTypes.TYPEOF_KEYWORD) {
      builder.advanceLexer()
      return
    }
    super.parseImportModifier()
  }
}

class FlowJSTypeParser(parser: FlowJSParser) : TypeScriptPsiTypeParser<FlowJSParser>(parser) {
  override val functionTypeElementType: IElementType
    get() = flowJSElementTypes.flowFunctionType

  override val functionSignatureElementType: IElementType
    get() = flowJSElementTypes.flowFunctionSignature

  /** `?Type` is a maybe type. */
  override fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
    // Example: for ?string[], the inner marker is handed to parseSuffixType, so the suffix is
    // parsed inside the maybeType. ??T nests through the recursion. If no type follows the ?, the
    // inner marker is dropped, but the maybeType is still closed and true is returned, because the
    // ? was consumed.
    if (builder.tokenType === JSTokenTypes.QUEST) {
      val marker = builder.mark()
      builder.advanceLexer()
      val type = builder.mark()
      if (parseDistinctTypeNoSuffix(functionTypeAllowed)) parseSuffixType(type, null) else type.drop()
      marker.done(flowJSElementTypes.maybeType)
      return true
    }
    return super.parseDistinctTypeNoSuffix(functionTypeAllowed)
  }

  /** Parameters of function types may be bare types: `(string, number) => void`. */
  override fun parseSignatureParameter(): Boolean {
    val next = builder.lookAhead(1)
    // A parameter counts as named when it starts with ..., or is an identifier or this followed by
    // : or ?:. Examples: (x: string) and (x?: string) go to super. In (string, number), each bare
    // type is wrapped in a node of the function parser's parameter element type.
    val isNamed = builder.tokenType === JSTokenTypes.DOT_DOT_DOT ||
                  (isIdentifierToken(builder.tokenType) || builder.tokenType === JSTokenTypes.THIS_KEYWORD) &&
                  (next === JSTokenTypes.COLON || next === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON)
    if (isNamed) return super.parseSignatureParameter()
    val parameter = builder.mark()
    // If no type parses, the marker is dropped and false is returned, so no empty parameter node
    // is left behind.
    if (!parseType()) {
      parameter.drop()
      return false
    }
    parameter.done(parser.functionParser.parameterElementType)
    return true
  }

  /** Spreads `...T`, indexers without a key name `[string]: T`, and the other members. */
  override fun parseTypeMember(): Boolean {
    // Example: in {...A, b: T}, the ...A part becomes an objectTypeSpread node holding the type A.
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      val spread = builder.mark()
      builder.advanceLexer()
      parseType()
      spread.done(flowJSElementTypes.objectTypeSpread)
      return true
    }
    // A [ that is not followed by "identifier :" starts an unnamed indexer, while [k: string]: T
    // stays on the TypeScript path. Example: [string]: number gives an INDEX_SIGNATURE with two
    // types; without the colon, the node holds only the key type.
    if (builder.tokenType === JSTokenTypes.LBRACKET && !(isIdentifierToken(builder.lookAhead(1)) && builder.lookAhead(2) === JSTokenTypes.COLON)) {
      val indexer = builder.mark()
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
      parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
      if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        if (!parseType()) parser.error("javascript.parser.message.expected.type")
      }
      indexer.done(BasicTypeScriptElementTypes.INDEX_SIGNATURE)
      return true
    }
    return super.parseTypeMember()
  }

  /** Variance: `+covariant` and `-contravariant` properties. */
  override fun parseTypeMemberModifiers() {
    // The sign is consumed as a plain token with no node of its own, and only when a property name
    // follows it, as in +x: T. After that, the TypeScript modifiers are read as usual.
    if ((builder.tokenType === JSTokenTypes.PLUS || builder.tokenType === JSTokenTypes.MINUS) &&
        parser.expressionParser.isPropertyNameStart(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
    super.parseTypeMemberModifiers()
  }

  /** `<T: Bound>` as well as `<T extends Bound>`. */
  override fun parseTypeParameterConstraint() {
    // Example: in <T: Object>, the ": Object" part becomes the same TYPE_PARAMETER_CONSTRAINT node
    // that extends would produce, so both spellings give one node type.
    if (builder.tokenType === JSTokenTypes.COLON) {
      val constraint = builder.mark()
      builder.advanceLexer()
      if (!parseType()) parser.error("javascript.parser.message.expected.type")
      constraint.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
      return
    }
    super.parseTypeParameterConstraint()
  }
}
