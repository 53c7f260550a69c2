/*
 * Extends the ES6 statement parser so that TypeScript declarations become TypeScript PSI nodes.
 * These include interfaces, type aliases, enums, namespaces and modules, import-equals, export
 * assignments and typed class members. Detection is kept apart from parsing:
 * parseDialectSpecificStatement looks ahead with isDeclarationStart and isImportEquals, which
 * never leave the builder moved, and then hands off to the base parseDeclarationWithAttributes.
 * The base class calls back into the overridden hooks, and each private parse method consumes its
 * tokens left to right and closes the marker it was given. Many keywords are contextual, so checks
 * pass both the keyword token type and its text to the parser's contextual-keyword test. Problems
 * go through parser.error and parsing continues.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.JavaScriptParserBase
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.psi.tree.IElementType

/**
 * TypeScript declarations: interfaces, type aliases, enums, namespaces and modules, `declare`,
 * `import x = require(...)`, `export =`, and typed class members.
 */
open class TypeScriptStatementParser(parser: TypeScriptParser) : ES6StatementParser<TypeScriptParser>(parser) {
  /**
   * These four getters give the shared ES6 parsing code the TypeScript element types, so
   * variables, fields and classes it builds come out as TypeScript nodes.
   */
  override val variableElementType: IElementType
    get() = BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE

  override val fieldElementType: IElementType
    get() = BasicTypeScriptElementTypes.TYPESCRIPT_FIELD

  override val classElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_CLASS

  override val classExpressionElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION

  override fun parseVariableTypeAnnotation() {
    // A definite-assignment `!` is consumed even when no colon follows. `x!: number` consumes `!`,
    // `:` and the type, while `x = 1` consumes nothing.
    if (builder.tokenType === JSTokenTypes.EXCL) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  override fun parseDialectSpecificStatement(): Boolean {
    // `import` counts as a TypeScript declaration only in the import-equals form; other imports
    // fall through to the ES6 handling in super.
    if (isDeclarationStart(0) || builder.tokenType === JSTokenTypes.IMPORT_KEYWORD && isImportEquals()) {
      parseDeclarationWithAttributes()
      return true
    }
    return super.parseDialectSpecificStatement()
  }

  /** Whether a TypeScript declaration or one of its modifiers starts `at` tokens ahead. */
  private fun isDeclarationStart(at: Int): Boolean {
    val tokenType = builder.lookAhead(at)
    val next = builder.lookAhead(at + 1)
    return when {
      // Requiring an identifier next keeps uses of the word as a plain name, such as `interface =
      // 1`, out of declaration parsing.
      isKeywordAt(at, JSTokenTypes.INTERFACE_KEYWORD, "interface") -> isIdentifierToken(next)
      // A line break right after `type` makes the word an expression statement, so `type` followed
      // by `Foo = 1` on the next line is not an alias.
      isKeywordAt(at, JSTokenTypes.TYPE_KEYWORD, "type") -> isIdentifierToken(next) && !hasLineTerminatorAt(at)
      tokenType === JSTokenTypes.ENUM_KEYWORD -> isIdentifierToken(next)
      // `const` only starts a declaration here when `enum` follows, so `const x = 1` is left to
      // the ordinary variable parsing.
      tokenType === JSTokenTypes.CONST_KEYWORD -> next === JSTokenTypes.ENUM_KEYWORD
      isKeywordAt(at, JSTokenTypes.NAMESPACE_KEYWORD, "namespace") || isKeywordAt(at, JSTokenTypes.MODULE_KEYWORD, "module") ->
        (isIdentifierToken(next) || next === JSTokenTypes.STRING_LITERAL || next === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL) &&
        !hasLineTerminatorAt(at)
      isKeywordAt(at, JSTokenTypes.GLOBAL_KEYWORD, "global") -> next === JSTokenTypes.LBRACE
      isKeywordAt(at, JSTokenTypes.ABSTRACT_KEYWORD, "abstract") -> next === JSTokenTypes.CLASS_KEYWORD && !hasLineTerminatorAt(at)
      // isDeclareTarget calls back into isDeclarationStart one token further on. That is how
      // `declare namespace N` and `declare const enum E` are recognised.
      isKeywordAt(at, JSTokenTypes.DECLARE_KEYWORD, "declare") -> !hasLineTerminatorAt(at) && isDeclareTarget(at + 1)
      else -> false
    }
  }

  /**
   * Accepts the plain JavaScript declaration starters, plus anything isDeclarationStart accepts at
   * the same position.
   */
  private fun isDeclareTarget(at: Int): Boolean {
    val tokenType = builder.lookAhead(at)
    return tokenType === JSTokenTypes.VAR_KEYWORD || tokenType === JSTokenTypes.CONST_KEYWORD || tokenType === JSTokenTypes.LET_KEYWORD ||
           tokenType === JSTokenTypes.FUNCTION_KEYWORD || tokenType === JSTokenTypes.CLASS_KEYWORD ||
           tokenType === JSTokenTypes.ASYNC_KEYWORD || isDeclarationStart(at)
  }

  private fun isKeywordAt(at: Int, keyword: IElementType, text: String): Boolean = parser.isContextualKeywordAt(at, keyword, text)

  private fun hasLineTerminatorAt(at: Int): Boolean {
    // With `at` zero the builder already stands on the token, so no marker is needed.
    if (at == 0) return JavaScriptParserBase.hasLineTerminatorAfter(builder)
    // hasLineTerminatorAfter inspects the builder's current position. The builder is therefore
    // moved `at` tokens forward and rolled back, and callers see no tokens consumed; for `at` = 1
    // it steps over exactly one token.
    val marker = builder.mark()
    repeat(at) { builder.advanceLexer() }
    val result = JavaScriptParserBase.hasLineTerminatorAfter(builder)
    marker.rollbackTo()
    return result
  }

  private fun isImportEquals(): Boolean {
    // Position 0 is the `import` keyword. `import a = b` finds the name at 1 and `=` at 2, while
    // `import type a = b` shifts both one place, checking 2 and 3.
    var at = 1
    if (parser.isContextualKeywordAt(1, JSTokenTypes.TYPE_KEYWORD, "type") && isIdentifierToken(builder.lookAhead(2))) at = 2
    return isIdentifierToken(builder.lookAhead(at)) && builder.lookAhead(at + 1) === JSTokenTypes.EQ
  }

  /**
   * Each call consumes at most one modifier and returns true; returning false leaves the stream
   * untouched.
   */
  override fun parseDeclarationModifier(): Boolean {
    val tokenType = builder.tokenType
    when {
      isKeywordAt(0, JSTokenTypes.DECLARE_KEYWORD, "declare") && !hasLineTerminatorAt(0) && isDeclareTarget(1) ->
        parser.advanceAsKeyword(JSTokenTypes.DECLARE_KEYWORD)
      isKeywordAt(0, JSTokenTypes.ABSTRACT_KEYWORD, "abstract") && builder.lookAhead(1) === JSTokenTypes.CLASS_KEYWORD ->
        parser.advanceAsKeyword(JSTokenTypes.ABSTRACT_KEYWORD)
      // `const` is consumed as a plain token, so the next step sees `enum` on the current token
      // and dispatches to parseEnum.
      tokenType === JSTokenTypes.CONST_KEYWORD && builder.lookAhead(1) === JSTokenTypes.ENUM_KEYWORD -> builder.advanceLexer()
      else -> return false
    }
    return true
  }

  override fun parseDeclarationAfterAttributes(declaration: PsiBuilder.Marker, isDefault: Boolean, isAsync: Boolean): Boolean {
    val tokenType = builder.tokenType
    when {
      // The declaration marker has been opened by the caller, and every branch closes it with its
      // own element type.
      isKeywordAt(0, JSTokenTypes.INTERFACE_KEYWORD, "interface") && isIdentifierToken(builder.lookAhead(1)) -> parseInterface(declaration)
      isKeywordAt(0, JSTokenTypes.TYPE_KEYWORD, "type") && isIdentifierToken(builder.lookAhead(1)) -> parseTypeAlias(declaration)
      tokenType === JSTokenTypes.ENUM_KEYWORD -> parseEnum(declaration)
      // `&&` binds tighter than `||`, so the brace check applies only to `global`. `namespace` and
      // `module` dispatch whatever follows them.
      isKeywordAt(0, JSTokenTypes.NAMESPACE_KEYWORD, "namespace") || isKeywordAt(0, JSTokenTypes.MODULE_KEYWORD, "module") ||
      isKeywordAt(0, JSTokenTypes.GLOBAL_KEYWORD, "global") && builder.lookAhead(1) === JSTokenTypes.LBRACE -> parseModule(declaration)
      tokenType === JSTokenTypes.IMPORT_KEYWORD -> parseImportEquals(declaration)
      else -> return super.parseDeclarationAfterAttributes(declaration, isDefault, isAsync)
    }
    return true
  }

  private fun parseInterface(declaration: PsiBuilder.Marker) {
    // The identifier is not rechecked here, because the dispatch in
    // parseDeclarationAfterAttributes already required one after `interface`.
    parser.advanceAsKeyword(JSTokenTypes.INTERFACE_KEYWORD)
    parser.advanceAsIdentifier()
    if (builder.tokenType === JSTokenTypes.LT) parser.typeParser.parseTypeParameterList()
    if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) parseReferenceList(JSElementTypes.EXTENDS_LIST, true)
    if (builder.tokenType === JSTokenTypes.LBRACE) {
      parser.typeParser.parseObjectType()
    }
    else {
      // On a missing `{` the error is reported, but the marker is still closed as an interface so
      // the tree stays balanced.
      parser.error("javascript.parser.message.expected.lbrace")
    }
    declaration.done(JSElementTypes.TYPESCRIPT_INTERFACE)
  }

  private fun parseTypeAlias(declaration: PsiBuilder.Marker) {
    parser.advanceAsKeyword(JSTokenTypes.TYPE_KEYWORD)
    parser.advanceAsIdentifier()
    if (builder.tokenType === JSTokenTypes.LT) parser.typeParser.parseTypeParameterList()
    // In Flow mode a `:` and a type may follow the name before `=`.
    if (builder.tokenType === JSTokenTypes.COLON && parser.isFlow) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
    }
    // Outside Flow the `=` is mandatory and checkMatches reports its absence. For example, `type
    // A;` gives an expected-eq error, while in Flow `type A: B;` passes without one.
    if (builder.tokenType === JSTokenTypes.EQ || !parser.isFlow) {
      if (parser.checkMatches(JSTokenTypes.EQ, "javascript.parser.message.expected.eq")) {
        if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
      }
    }
    checkForSemicolon()
    declaration.done(JSElementTypes.TYPESCRIPT_TYPE_ALIAS)
  }

  private fun parseEnum(declaration: PsiBuilder.Marker) {
    // Consumes `enum`; a preceding `const` was already taken by parseDeclarationModifier.
    builder.advanceLexer()
    if (isIdentifierToken(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
    if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
        val statement = builder.mark()
        // Only the left edge gets the custom binder; null keeps the default binding on the right.
        statement.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
        val field = builder.mark()
        // When no member name parses, both markers are dropped and the loop stops, since
        // continuing without consuming a token would never advance.
        if (!parser.expressionParser.parsePropertyName()) {
          field.drop()
          statement.drop()
          parser.error("javascript.parser.message.expected.identifier")
          break
        }
        if (builder.tokenType === JSTokenTypes.EQ) {
          builder.advanceLexer()
          if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
        }
        field.done(BasicTypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD)
        statement.done(BasicTypeScriptElementTypes.ENUM_FIELD_STATEMENT)
        // A comma continues the loop, so a trailing comma as in `{A, B,}` ends cleanly when the
        // loop condition sees `}`. Any other token is reported, and the closing-brace check below
        // reports again if `}` is absent.
        if (builder.tokenType === JSTokenTypes.COMMA) {
          builder.advanceLexer()
        }
        else if (builder.tokenType !== JSTokenTypes.RBRACE) {
          parser.error("javascript.parser.message.expected.comma.or.rbrace")
          break
        }
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    declaration.done(JSElementTypes.TYPESCRIPT_ENUM)
  }

  /** `namespace A.B {...}`, `module "m" {...}`, `declare module "m";`, `declare global {...}`. */
  private fun parseModule(declaration: PsiBuilder.Marker) {
    // The keyword is chosen by token type or by text. Anything else must be `global`, because only
    // these three words dispatch here.
    parser.advanceAsKeyword(builder.tokenType.let {
      when {
        it === JSTokenTypes.NAMESPACE_KEYWORD || builder.tokenText == "namespace" -> JSTokenTypes.NAMESPACE_KEYWORD
        it === JSTokenTypes.MODULE_KEYWORD || builder.tokenText == "module" -> JSTokenTypes.MODULE_KEYWORD
        else -> JSTokenTypes.GLOBAL_KEYWORD
      }
    })
    // `namespace A.B {...}` is `namespace A { namespace B {...} }`: each further name starts a module of its own
    val innerModules = ArrayList<PsiBuilder.Marker>()
    // A quoted name is a single token and never has a dotted path.
    if (builder.tokenType === JSTokenTypes.STRING_LITERAL || builder.tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL) {
      builder.advanceLexer()
    }
    else if (builder.tokenType !== JSTokenTypes.LBRACE) {
      while (true) {
        if (isIdentifierToken(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
        if (builder.tokenType !== JSTokenTypes.DOT) break
        builder.advanceLexer()
        // The marker is opened after the dot, just before the next name. For `A.B.C` one marker
        // starts at `B` and one at `C`.
        innerModules.add(builder.mark())
      }
    }
    if (builder.tokenType === JSTokenTypes.LBRACE) {
      builder.advanceLexer()
      while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
        // The body is parsed one statement at a time with recovery until `}` or end of input.
        parseStatementWithRecovery()
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    else {
      // With no body, a semicolon is expected, as in `declare module "m";`.
      checkForSemicolon()
    }
    // PsiBuilder markers nest, so they are closed in reverse order of creation. `C`'s module ends
    // inside `B`'s, which ends inside the outer declaration.
    innerModules.asReversed().forEach { it.done(JSElementTypes.TYPESCRIPT_MODULE) }
    declaration.done(JSElementTypes.TYPESCRIPT_MODULE)
  }

  /** `import a = require("m")` or `import a = b.c`. */
  private fun parseImportEquals(declaration: PsiBuilder.Marker) {
    // Consumes `import`.
    builder.advanceLexer()
    // `type` is taken as a modifier only when an identifier follows; otherwise the next line
    // consumes it as the imported name.
    if (parser.isContextualKeyword(JSTokenTypes.TYPE_KEYWORD, "type") && isIdentifierToken(builder.lookAhead(1))) {
      parser.advanceAsKeyword(JSTokenTypes.TYPE_KEYWORD)
    }
    parser.advanceAsIdentifier()
    parser.checkMatches(JSTokenTypes.EQ, "javascript.parser.message.expected.eq")
    // `require` is special only when `(` follows; otherwise it is parsed as the first part of an
    // entity name.
    if (parser.isContextualKeyword(JSTokenTypes.REQUIRE_KEYWORD, "require") && builder.lookAhead(1) === JSTokenTypes.LPAR) {
      val reference = builder.mark()
      parser.advanceAsKeyword(JSTokenTypes.REQUIRE_KEYWORD)
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.STRING_LITERAL || builder.tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL) {
        builder.advanceLexer()
      }
      else {
        parser.error("javascript.parser.message.expected.string.literal")
      }
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
      reference.done(BasicTypeScriptElementTypes.EXTERNAL_MODULE_REFERENCE)
    }
    else {
      var name = builder.mark()
      if (isIdentifierToken(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
      name.done(BasicTypeScriptElementTypes.ENTITY_NAME)
      while (builder.tokenType === JSTokenTypes.DOT) {
        // precede wraps the name built so far. `b.c.d` becomes
        // ENTITY_NAME(ENTITY_NAME(ENTITY_NAME(b).c).d), nested to the left.
        name = name.precede()
        builder.advanceLexer()
        // After a dot the name is checked with isIdentifierName rather than isIdentifierToken.
        if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
        name.done(BasicTypeScriptElementTypes.ENTITY_NAME)
      }
    }
    checkForSemicolon()
    declaration.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
  }

  override fun parseDialectSpecificExport(): Boolean {
    val next = builder.lookAhead(1)
    if (next === JSTokenTypes.EQ) {
      // The marker starts before `export`, so the node covers the keyword. The two advances then
      // consume `export` and `=` in `export = expr;`.
      val marker = builder.mark()
      builder.advanceLexer()
      builder.advanceLexer()
      if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      checkForSemicolon()
      marker.done(BasicTypeScriptElementTypes.EXPORT_ASSIGNMENT)
      return true
    }
    // Matches `export as namespace X;`. Returning false lets the base class parse every other
    // export.
    if (parser.isContextualKeywordAt(1, JSTokenTypes.AS_KEYWORD, "as") && parser.isContextualKeywordAt(2, JSTokenTypes.NAMESPACE_KEYWORD, "namespace")) {
      val marker = builder.mark()
      builder.advanceLexer()
      parser.advanceAsKeyword(JSTokenTypes.AS_KEYWORD)
      parser.advanceAsKeyword(JSTokenTypes.NAMESPACE_KEYWORD)
      if (isIdentifierToken(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
      checkForSemicolon()
      marker.done(BasicTypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT)
      return true
    }
    return false
  }

  override fun parseImportModifier() {
    if (parser.isContextualKeyword(JSTokenTypes.TYPE_KEYWORD, "type")) {
      val next = builder.lookAhead(1)
      // `type` is a modifier before `{`, `*` or an identifier, with one exception: a `from` that
      // is not itself followed by `from`. For example, `import type from "m"` imports a default
      // named `type`, while `import type from from "m"` treats `type` as a modifier.
      val isModifier = next === JSTokenTypes.LBRACE || next === JSTokenTypes.MULT ||
                       isIdentifierToken(next) && !(parser.isContextualKeywordAt(1, JSTokenTypes.FROM_KEYWORD, "from") &&
                                                    !parser.isContextualKeywordAt(2, JSTokenTypes.FROM_KEYWORD, "from"))
      if (isModifier) {
        parser.advanceAsKeyword(JSTokenTypes.TYPE_KEYWORD)
        return
      }
    }
    super.parseImportModifier()
  }

  override fun parseClassTypeParameters() {
    if (builder.tokenType === JSTokenTypes.LT) parser.typeParser.parseTypeParameterList()
  }

  override fun classMemberModifier(): IElementType? {
    val tokenType = builder.tokenType
    // Returns the current token type without advancing; tokens outside this set are left to super.
    if (JSTokenTypes.ACCESS_MODIFIERS.contains(tokenType) || tokenType === JSTokenTypes.READONLY_KEYWORD ||
        tokenType === JSTokenTypes.ABSTRACT_KEYWORD || tokenType === JSTokenTypes.OVERRIDE_KEYWORD ||
        tokenType === JSTokenTypes.DECLARE_KEYWORD) {
      return tokenType
    }
    return super.classMemberModifier()
  }

  override fun parseClassMemberDialectSpecific(member: PsiBuilder.Marker): Boolean {
    // The colon two tokens ahead separates an index signature such as `[key: string]: T` from a
    // computed member name such as `[key]`.
    if (builder.tokenType === JSTokenTypes.LBRACKET && isIdentifierToken(builder.lookAhead(1)) && builder.lookAhead(2) === JSTokenTypes.COLON) {
      parser.typeParser.parseIndexSignatureRest()
      checkForSemicolon()
      member.done(BasicTypeScriptElementTypes.INDEX_SIGNATURE)
      return true
    }
    return false
  }

  override fun parseMemberNameSuffix() {
    // At most one suffix is consumed, either the optional `?` or the definite `!`.
    if (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EXCL) builder.advanceLexer()
  }

  /**
   * Always true, so method members without a body are accepted in every class context; overload
   * signatures are one such form.
   */
  override fun isMethodBodyOptional(): Boolean = true
}
