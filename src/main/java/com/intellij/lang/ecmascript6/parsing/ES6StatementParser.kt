/*
 * Extends the base statement parser through parseDialectSpecificStatement. That method sends
 * starts with import, export, class, @ and `decorator @` to dedicated routines and returns false
 * for everything else. Each routine opens PsiBuilder markers, consumes tokens and closes the
 * markers with JSElementTypes node types. On broken input it reports errors but still finishes
 * most nodes, so the tree stays whole. An export that is neither a list nor a re-export falls into
 * declaration parsing, so export, decorators and modifiers share one attribute list. The open
 * members let dialect subclasses change node types and add modifiers, exports and class members
 * without copying these loops.
 */
package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.lang.javascript.parsing.JavaScriptParserBase
import com.intellij.lang.javascript.parsing.StatementParser
import com.intellij.psi.tree.IElementType

/**
 * Imports, exports, classes and decorators. Declarations with decorators or modifiers get them in
 * an attribute list as their first child.
 */
open class ES6StatementParser<T : ES6Parser>(parser: T) : StatementParser<T>(parser) {

  /**
   * Node type that parseClass uses for declarations. Subclasses override it and the two properties
   * below so that class and member parsing builds dialect-specific nodes.
   */
  open val classElementType: IElementType
    get() = JSElementTypes.CLASS

  /**
   * Used by parseClass when isExpression is true, as it is for ES6ExpressionParser's class
   * expressions.
   */
  open val classExpressionElementType: IElementType
    get() = JSElementTypes.CLASS_EXPRESSION

  /**
   * Wraps a field's name, type annotation and initializer inside the FIELD_STATEMENT member node.
   */
  open val fieldElementType: IElementType
    get() = JSElementTypes.FIELD

  /**
   * Returns false without consuming anything when the token starts none of these forms, which
   * leaves the statement to the base parser.
   */
  override fun parseDialectSpecificStatement(): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.IMPORT_KEYWORD) {
      val next = builder.lookAhead(1)
      // `import(` and `import.` start expressions, not import declarations, so nothing is consumed
      // here. For example, `import.meta.url;` returns false.
      if (next === JSTokenTypes.LPAR || next === JSTokenTypes.DOT) return false
      parseImportStatement()
      return true
    }
    if (tokenType === JSTokenTypes.EXPORT_KEYWORD) {
      parseExportStatement()
      return true
    }
    // `@` and `class` both start a declaration whose attribute list may hold decorators.
    // `decorator` counts only when `@` follows, so `decorator = 1` stays an ordinary statement.
    if (tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.AT || isDecoratorDeclarationStart()) {
      parseDeclarationWithAttributes()
      return true
    }
    return false
  }

  /**
   * Two tokens of lookahead keep `decorator` usable as a plain identifier, since only `decorator
   * @` starts a declaration.
   */
  private fun isDecoratorDeclarationStart(): Boolean =
    parser.isContextualKeyword(JSTokenTypes.DECORATOR_KEYWORD, "decorator") && builder.lookAhead(1) === JSTokenTypes.AT

  /** `decorator @name(parameters) { @other @more }` */
  private fun parseDecoratorDeclaration(declaration: PsiBuilder.Marker) {
    parser.advanceAsKeyword(JSTokenTypes.DECORATOR_KEYWORD)
    // Skips the `@` without checking it, because the only caller reaches here after
    // isDecoratorDeclarationStart has seen it.
    builder.advanceLexer()
    if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
    // The parameter list is optional, so `decorator @log { }` is accepted without one.
    if (builder.tokenType === JSTokenTypes.LPAR) parser.functionParser.parseParameterList()
    if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      // Only decorators may appear in the body. Any other token ends the loop and is left for the
      // closing-brace check.
      while (builder.tokenType === JSTokenTypes.AT) {
        parseDecorator()
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    // The node is finished even after errors, so a broken decorator declaration still appears in
    // the tree.
    declaration.done(JSElementTypes.ES6_DECORATOR_DECLARATION)
  }

  /** Decorators and modifiers into an attribute list, then the declaration they belong to. */
  protected fun parseDeclarationWithAttributes() {
    val declaration = builder.mark()
    // The left edge binder is set before any attribute is parsed, so it applies to the whole
    // declaration, decorators and export included.
    declaration.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    // The attribute list is opened before the loop and closed after it, so it is the declaration's
    // first child even when empty.
    val attributes = builder.mark()
    var isDefault = false
    var isAsync = false
    // Decorators, `export`, `export default`, `async` and dialect modifiers may come in any order
    // and may repeat. The loop ends at the first token none of them takes. For example, `@a export
    // default class` collects @a, export and default before it stops at `class`.
    while (true) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.AT) {
        parseDecorator()
      }
      else if (tokenType === JSTokenTypes.EXPORT_KEYWORD) {
        builder.advanceLexer()
        // `default` counts only directly after `export`. isDefault later enables the
        // class-without-name case and the expression fallback.
        if (builder.tokenType === JSTokenTypes.DEFAULT_KEYWORD) {
          builder.advanceLexer()
          isDefault = true
        }
      }
      else if (parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD &&
               !JavaScriptParserBase.hasLineTerminatorAfter(builder)) {
        // `async` becomes a modifier only when `function` follows on the same line. Otherwise the
        // word is left for what follows the attribute list.
        parser.advanceAsKeyword(JSTokenTypes.ASYNC_KEYWORD)
        isAsync = true
      }
      else if (!parseDeclarationModifier()) {
        break
      }
    }
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    // A declaration that starts here finishes the marker itself and returns. Otherwise only a
    // default export can still go on.
    if (parseDeclarationAfterAttributes(declaration, isDefault, isAsync)) return
    // Handles `export default <expression>;`, such as `export default a + 1;`, which is finished
    // as EXPORT_DEFAULT_ASSIGNMENT with the attribute list inside it.
    if (isDefault) {
      if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      checkForSemicolon()
      declaration.done(JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT)
      return
    }
    // When there is neither a declaration nor a default export, the error is reported and the
    // marker dropped. Dropping keeps the consumed tokens and the finished attribute list in place.
    parser.error("javascript.parser.message.expected.declaration")
    declaration.drop()
  }

  /** Modifiers of a declaration besides export and decorators; answers whether one was consumed. */
  protected open fun parseDeclarationModifier(): Boolean = false

  /** The declaration after its attribute list; answers false when none starts here. */
  protected open fun parseDeclarationAfterAttributes(declaration: PsiBuilder.Marker, isDefault: Boolean, isAsync: Boolean): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.CLASS_KEYWORD) {
      // isDefault is passed as nameOptional, so among class declarations only `export default
      // class {}` may omit the name.
      parseClass(declaration, false, isDefault)
      return true
    }
    if (tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
      // The function parser finishes this same marker, so the attribute list stays the function's
      // first child. isAsync carries the `async` that the loop consumed.
      parser.functionParser.parseFunctionAfterAttributes(declaration, isAsync, false, isDefault)
      return true
    }
    // Variable statements are never taken after `export default`. With isDefault set, those tokens
    // reach the default-expression path instead.
    if (!isDefault && isVarStatementStart()) {
      parseVarStatement(declaration)
      return true
    }
    // Covers `export decorator @d {}` as well as decorator declarations that have decorators
    // before them, such as `@a decorator @b {}`.
    if (isDecoratorDeclarationStart()) {
      parseDecoratorDeclaration(declaration)
      return true
    }
    return false
  }

  /** `@name`, `@a.b(args)` or `@(expression)`. */
  fun parseDecorator() {
    val decorator = builder.mark()
    // Consumes the `@`. Every caller checks for it before calling.
    builder.advanceLexer()
    val expressionParser = parser.expressionParser
    // In the `@(expr)` form, the parenthesized primary expression is read first. A following
    // argument list turns it into a call, as in `@(a.b)(1)`.
    if (builder.tokenType === JSTokenTypes.LPAR) {
      val call = builder.mark()
      expressionParser.parsePrimaryExpression()
      if (builder.tokenType === JSTokenTypes.LPAR) {
        expressionParser.parseArgumentList()
        call.done(JSElementTypes.CALL_EXPRESSION)
      }
      else {
        // Without arguments, the call marker is dropped and the parenthesized expression becomes
        // the decorator's direct child.
        call.drop()
      }
    }
    else if (parser.isIdentifierName(builder.tokenType)) {
      // Opened before the reference so that it can wrap the whole dotted name if arguments follow.
      val call = builder.mark()
      var reference = builder.mark()
      parser.advanceAsIdentifier()
      reference.done(JSElementTypes.REFERENCE_EXPRESSION)
      while (builder.tokenType === JSTokenTypes.DOT) {
        // precede opens a marker before the finished reference, so the next REFERENCE_EXPRESSION
        // encloses it. `@a.b.c` gives ((a).b).c.
        reference = reference.precede()
        builder.advanceLexer()
        if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
        reference.done(JSElementTypes.REFERENCE_EXPRESSION)
      }
      // CALL_EXPRESSION is kept only when the expression parser accepts the current token as
      // opening arguments. `@a.b` alone drops the call marker and leaves the bare reference.
      if (expressionParser.isParenAfterReferenceSeparator(builder.tokenType)) {
        expressionParser.parseArgumentList()
        call.done(JSElementTypes.CALL_EXPRESSION)
      }
      else {
        call.drop()
      }
    }
    else {
      // For an `@` followed by neither a name nor a parenthesis, the error is reported and an
      // ES6_DECORATOR node holding just the `@` is still made.
      parser.error("javascript.parser.message.expected.name")
    }
    decorator.done(JSElementTypes.ES6_DECORATOR)
  }

  private fun parseImportStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    // The modifier comes between `import` and the clause, so it is read before the clause is.
    parseImportModifier()
    val tokenType = builder.tokenType
    // `import "m";` has no bindings, so the string alone becomes the FROM_CLAUSE, with no `from`
    // keyword.
    if (tokenType === JSTokenTypes.STRING_LITERAL || tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL) {
      val from = builder.mark()
      builder.advanceLexer()
      from.done(JSElementTypes.FROM_CLAUSE)
    }
    else {
      parseImportClause()
      parseFromClause()
    }
    // Attributes may follow either form. When there are none, parseWithClause consumes nothing.
    parseWithClause()
    checkForSemicolon()
    marker.done(JSElementTypes.IMPORT_DECLARATION)
  }

  /** `type`, `typeof`, `defer` or `source` right after `import`, where the dialect has them. */
  protected open fun parseImportModifier() {
    // `defer` or `source` is a modifier only when a binding name or `*` follows and that next word
    // is not `from`. So `import defer from "m"` binds a name `defer`, while `import defer * as ns
    // from "m"` uses it as a modifier.
    if ((parser.isContextualKeyword(JSTokenTypes.DEFER_KEYWORD, "defer") || parser.isContextualKeyword(JSTokenTypes.SOURCE_KEYWORD, "source")) &&
        (isIdentifierToken(builder.lookAhead(1)) || builder.lookAhead(1) === JSTokenTypes.MULT) &&
        !parser.isContextualKeywordAt(1, JSTokenTypes.FROM_KEYWORD, "from")) {
      // The same test is repeated here to choose which keyword type the token is remapped to.
      parser.advanceAsKeyword(if (parser.isContextualKeyword(JSTokenTypes.DEFER_KEYWORD, "defer")) JSTokenTypes.DEFER_KEYWORD else JSTokenTypes.SOURCE_KEYWORD)
    }
  }

  private fun parseImportClause() {
    // A default binding is any identifier except `from`, unless a second `from` follows. In
    // `import from from "m"`, the first `from` is the binding.
    if (isIdentifierToken(builder.tokenType) && !parser.isContextualKeyword(JSTokenTypes.FROM_KEYWORD, "from") ||
        parser.isContextualKeyword(JSTokenTypes.FROM_KEYWORD, "from") && parser.isContextualKeywordAt(1, JSTokenTypes.FROM_KEYWORD, "from")) {
      val binding = builder.mark()
      parser.advanceAsIdentifier()
      binding.done(JSElementTypes.IMPORTED_BINDING)
      // Without a comma the clause is only the default binding, as in `import a from "m"`. After a
      // comma, a namespace or a named list must follow.
      if (builder.tokenType !== JSTokenTypes.COMMA) return
      builder.advanceLexer()
    }
    when (builder.tokenType) {
      JSTokenTypes.MULT -> {
        builder.advanceLexer()
        // In `* as ns`, a missing `as` is reported and no binding node is made.
        if (parser.isContextualKeyword(JSTokenTypes.AS_KEYWORD, "as")) {
          parser.advanceAsKeyword(JSTokenTypes.AS_KEYWORD)
          // The IMPORTED_BINDING node is made even when the name is missing, so the error sits
          // inside it.
          val binding = builder.mark()
          if (isIdentifierToken(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.identifier")
          binding.done(JSElementTypes.IMPORTED_BINDING)
        }
        else {
          parser.error("javascript.parser.message.expected.as")
        }
      }
      // Named imports get a NAMED_IMPORTS wrapper, while export lists pass null for it.
      JSTokenTypes.LBRACE -> parseSpecifiers(JSElementTypes.NAMED_IMPORTS, JSElementTypes.IMPORT_SPECIFIER, JSElementTypes.IMPORT_SPECIFIER_ALIAS)
      else -> parser.error("javascript.parser.message.expected.import.clause")
    }
  }

  /** `{a, b as c, type D}` of an import or export; Flow imports `typeof E` too. */
  private fun parseSpecifiers(listType: IElementType?, specifierType: IElementType, aliasType: IElementType) {
    // A null listType creates no wrapper, so export specifiers become direct children of the
    // export declaration.
    val list = listType?.let { builder.mark() }
    // Consumes the `{`, which each caller has checked for first.
    builder.advanceLexer()
    // The loop also stops at end of input, so an unclosed list ends at the closing-brace check
    // below.
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      val specifier = builder.mark()
      // `type` is a specifier modifier only in TypeScript or Flow, and only when a name or string
      // follows that is not `as`. So `{type}` and `{type as t}` both treat type as the name
      // itself.
      if (parser.isContextualKeyword(JSTokenTypes.TYPE_KEYWORD, "type") && (parser.isTypeScript || parser.isFlow) &&
          (parser.isIdentifierName(builder.lookAhead(1)) || isStringToken(builder.lookAhead(1))) &&
          !parser.isContextualKeywordAt(1, JSTokenTypes.AS_KEYWORD, "as")) {
        parser.advanceAsKeyword(JSTokenTypes.TYPE_KEYWORD)
      }
      else if (builder.tokenType === JSTokenTypes.TYPEOF_KEYWORD && parser.isFlow && listType === JSElementTypes.NAMED_IMPORTS) {
        // Flow's `typeof` is skipped only inside named imports, never inside export lists.
        builder.advanceLexer()
      }
      // A specifier with no name, as in `{a, , b}`, drops its marker and ends the list early. The
      // closing-brace check then meets the leftover token.
      if (!parseModuleExportName()) {
        specifier.drop()
        parser.error("javascript.parser.message.expected.identifier")
        break
      }
      if (parser.isContextualKeyword(JSTokenTypes.AS_KEYWORD, "as")) {
        parser.advanceAsKeyword(JSTokenTypes.AS_KEYWORD)
        val alias = builder.mark()
        // The alias node is finished even when its name is missing.
        if (!parseModuleExportName()) parser.error("javascript.parser.message.expected.identifier")
        alias.done(aliasType)
      }
      specifier.done(specifierType)
      // A trailing comma before `}` is accepted, because the loop condition then sees the brace.
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== JSTokenTypes.RBRACE) {
        // Any other token ends the list with an error instead of trying to recover inside it.
        parser.error("javascript.parser.message.expected.comma.or.rbrace")
        break
      }
    }
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    list?.done(listType)
  }

  /**
   * Accepts both quote styles of string literal.
   */
  private fun isStringToken(tokenType: IElementType?): Boolean =
    tokenType === JSTokenTypes.STRING_LITERAL || tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL

  /**
   * Accepts a string literal or any token isIdentifierName accepts, such as `{"a-b" as y}`. On
   * false it has consumed nothing, which lets callers drop their marker.
   */
  private fun parseModuleExportName(): Boolean {
    if (isStringToken(builder.tokenType)) {
      builder.advanceLexer()
      return true
    }
    if (!parser.isIdentifierName(builder.tokenType)) return false
    parser.advanceAsIdentifier()
    return true
  }

  /**
   * The FROM_CLAUSE node is always finished, even when `from` or the string is missing.
   */
  protected fun parseFromClause() {
    val from = builder.mark()
    if (parser.isContextualKeyword(JSTokenTypes.FROM_KEYWORD, "from")) {
      parser.advanceAsKeyword(JSTokenTypes.FROM_KEYWORD)
      if (isStringToken(builder.tokenType)) builder.advanceLexer() else parser.error("javascript.parser.message.expected.string.literal")
    }
    else {
      parser.error("javascript.parser.message.expected.from")
    }
    from.done(JSElementTypes.FROM_CLAUSE)
  }

  /** Import attributes: `with { type: "json" }` (or the older `assert`). */
  private fun parseWithClause() {
    // `with` is its own keyword token, but `assert` counts only when no line break comes before
    // it. This keeps an `assert(...)` call on the next line a separate statement.
    if (builder.tokenType !== JSTokenTypes.WITH_KEYWORD &&
        !(parser.isContextualKeyword(JSTokenTypes.ASSERT_KEYWORD, "assert") && !JavaScriptParserBase.hasLineTerminatorBefore(builder))) {
      return
    }
    val clause = builder.mark()
    // The keyword is consumed in either case, and `assert` is remapped to ASSERT_KEYWORD.
    if (builder.tokenType === JSTokenTypes.WITH_KEYWORD) builder.advanceLexer() else parser.advanceAsKeyword(JSTokenTypes.ASSERT_KEYWORD)
    if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      // Each entry has the form `key: "value"`, where the key may be a name or a string, as in
      // `with { type: "json" }`.
      while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
        val entry = builder.mark()
        if (!parseModuleExportName()) {
          entry.drop()
          parser.error("javascript.parser.message.expected.identifier")
          break
        }
        // When the colon is missing, the value check is skipped but the entry node is still
        // finished.
        if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
          if (isStringToken(builder.tokenType)) builder.advanceLexer() else parser.error("javascript.parser.message.expected.string.literal")
        }
        entry.done(JSElementTypes.WITH_ENTRY)
        // A missing comma ends the entries. A trailing comma lets the loop condition see the
        // brace.
        if (builder.tokenType !== JSTokenTypes.COMMA) break
        builder.advanceLexer()
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    clause.done(JSElementTypes.WITH_CLAUSE)
  }

  private fun parseExportStatement() {
    val next = builder.lookAhead(1)
    // Handles list, star and type-only exports, such as `export {a}`, `export * from "m"` and
    // `export type {T}`.
    if (next === JSTokenTypes.LBRACE || next === JSTokenTypes.MULT || isTypeOnlyExport()) {
      val marker = builder.mark()
      builder.advanceLexer()
      // A token other than `{` or `*` can reach here only through isTypeOnlyExport, so it is
      // `type`.
      if (builder.tokenType !== JSTokenTypes.LBRACE && builder.tokenType !== JSTokenTypes.MULT) {
        parser.advanceAsKeyword(JSTokenTypes.TYPE_KEYWORD)
      }
      if (builder.tokenType === JSTokenTypes.MULT) {
        // `export * as ns from "m"` wraps the star, `as` and the name in NAMESPACE_EXPORT, while
        // plain `export *` just skips the star.
        if (parser.isContextualKeywordAt(1, JSTokenTypes.AS_KEYWORD, "as")) {
          val namespace = builder.mark()
          builder.advanceLexer()
          parser.advanceAsKeyword(JSTokenTypes.AS_KEYWORD)
          if (!parseModuleExportName()) parser.error("javascript.parser.message.expected.identifier")
          namespace.done(JSElementTypes.NAMESPACE_EXPORT)
        }
        else {
          builder.advanceLexer()
        }
        // Star exports always need `from`, and its absence is reported.
        parseFromClause()
      }
      else {
        parseSpecifiers(null, JSElementTypes.EXPORT_SPECIFIER, JSElementTypes.EXPORT_SPECIFIER_ALIAS)
        // Lists may omit `from` to export local names, as in `export {a as b};`.
        if (parser.isContextualKeyword(JSTokenTypes.FROM_KEYWORD, "from")) parseFromClause()
      }
      parseWithClause()
      checkForSemicolon()
      marker.done(JSElementTypes.EXPORT_DECLARATION)
      return
    }
    // The test looks two tokens past `export`, so `export async function f` does not match,
    // because its third token is `function`.
    if (isIdentifierToken(next) && (builder.lookAhead(2) === JSTokenTypes.COMMA || parser.isContextualKeywordAt(2, JSTokenTypes.FROM_KEYWORD, "from"))) {
      parseExportDefaultFrom()
      return
    }
    // Dialect export forms get the first try. Otherwise `export` is still the current token and is
    // taken as a modifier by the attribute loop.
    if (!parseDialectSpecificExport()) parseDeclarationWithAttributes()
  }

  /** `export v from "m"` and `export v, {a} from "m"`: the default export of another module under a name. */
  private fun parseExportDefaultFrom() {
    val marker = builder.mark()
    // Consumes `export`. The caller has checked that an identifier follows, so the binding below
    // never lacks a name.
    builder.advanceLexer()
    val binding = builder.mark()
    parser.advanceAsIdentifier()
    binding.done(JSElementTypes.EXPORTED_DEFAULT_BINDING)
    // Only a named list may follow the comma. `export v, * as ns from "m"` is reported as a
    // missing brace.
    if (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.LBRACE) {
        parseSpecifiers(null, JSElementTypes.EXPORT_SPECIFIER, JSElementTypes.EXPORT_SPECIFIER_ALIAS)
      }
      else {
        parser.error("javascript.parser.message.expected.lbrace")
      }
    }
    parseFromClause()
    checkForSemicolon()
    marker.done(JSElementTypes.EXPORT_DECLARATION)
  }

  /**
   * Looks at the tokens one and two past `export`, matching `export type {` or `export type *`.
   * `export type T = ...` is left to declaration parsing.
   */
  private fun isTypeOnlyExport(): Boolean =
    (parser.isTypeScript || parser.isFlow) && parser.isContextualKeywordAt(1, JSTokenTypes.TYPE_KEYWORD, "type") &&
    (builder.lookAhead(2) === JSTokenTypes.LBRACE || builder.lookAhead(2) === JSTokenTypes.MULT)

  /** Export forms of a dialect other than lists and declarations; answers whether one was parsed. */
  protected open fun parseDialectSpecificExport(): Boolean = false

  /** A class declaration or expression from the `class` keyword on; the marker holds the attribute list. */
  fun parseClass(declaration: PsiBuilder.Marker, isExpression: Boolean, nameOptional: Boolean) {
    parser.checkMatches(JSTokenTypes.CLASS_KEYWORD, "javascript.parser.message.expected.class")
    // `extends` and `implements` are excluded as names, so `class extends B {}` is an anonymous
    // class rather than one named extends.
    if (isIdentifierToken(builder.tokenType) && builder.tokenType !== JSTokenTypes.IMPLEMENTS_KEYWORD &&
        !(builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD)) {
      parser.advanceAsIdentifier()
    }
    else if (!nameOptional && !isExpression) {
      // A name is required only for a declaration that is not a default export. Class expressions
      // and `export default class {}` may omit it.
      parser.error("javascript.parser.message.expected.class.name")
    }
    // Type parameters, heritage and body are read in that order, matching `class A<T> extends B
    // implements C {}`.
    parseClassTypeParameters()
    parseClassHeritage()
    parseClassBody()
    declaration.done(if (isExpression) classExpressionElementType else classElementType)
  }

  /**
   * The base takes no type parameters, and dialects with generics override this.
   */
  protected open fun parseClassTypeParameters() {}

  /**
   * `extends` takes a single member and `implements` a comma-separated list. Either may be absent,
   * and `implements` is matched as a contextual keyword.
   */
  protected open fun parseClassHeritage() {
    if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(JSElementTypes.ES6_EXTENDS_LIST, false)
    }
    if (parser.isContextualKeyword(JSTokenTypes.IMPLEMENTS_KEYWORD, "implements")) {
      parseReferenceList(JSElementTypes.IMPLEMENTS_LIST, true)
    }
  }

  /** `extends` or `implements` with one or several members, each an expression with type arguments. */
  protected fun parseReferenceList(listType: IElementType, multiple: Boolean) {
    val list = builder.mark()
    // Consumes the `extends` or `implements` keyword itself.
    builder.advanceLexer()
    while (true) {
      val member = builder.mark()
      // A member that fails to parse drops its marker and ends the list with the type-name error.
      if (!parser.expressionParser.parseMemberExpression(!multiple, true)) {
        member.drop()
        parser.error("javascript.parser.message.expected.type.name")
        break
      }
      member.done(JSElementTypes.EXTENDS_LIST_MEMBER)
      // With multiple false, only one member is read. `implements A, B` reads both, and a trailing
      // comma leaves the next attempt to fail with the type-name error.
      if (!multiple || builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
    list.done(listType)
  }

  fun parseClassBody() {
    // Without `{`, nothing more is parsed, and the caller still finishes the class node.
    if (!parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      // Stray semicolons between members are skipped without creating nodes.
      if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
        continue
      }
      val start = builder.currentOffset
      parseClassMember()
      // This is a progress guard. If parseClassMember consumed nothing, one token is wrapped in an
      // error node so the loop cannot spin forever on, say, a lone `)`.
      if (builder.currentOffset == start) {
        val error = builder.mark()
        builder.advanceLexer()
        error.error(JavaScriptParserBundle.message("javascript.parser.message.expected.class.member"))
      }
    }
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
  }

  private fun parseClassMember() {
    val member = builder.mark()
    // Uses the same left edge binder as declarations, so comments before a member bind to it.
    member.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    // `static {` opens a static initialization block. `static` followed by anything else is a
    // modifier or a member name.
    if (parser.isContextualKeyword(JSTokenTypes.STATIC_KEYWORD, "static") && builder.lookAhead(1) === JSTokenTypes.LBRACE) {
      parser.advanceAsKeyword(JSTokenTypes.STATIC_KEYWORD)
      parseBlock()
      member.done(JSElementTypes.STATIC_BLOCK)
      return
    }
    val attributes = builder.mark()
    var isAsync = false
    while (true) {
      // Decorators may interleave with modifiers, as in `@a static @b async m() {}`.
      if (builder.tokenType === JSTokenTypes.AT) {
        parseDecorator()
        continue
      }
      // A modifier word not followed by something that can start a member is the member's name
      // instead. In `static() {}` or `async = 1`, the loop stops and the word is parsed as the
      // name.
      val modifier = classMemberModifier() ?: break
      if (!isModifierFollowedByMember(modifier)) break
      // Only `async` is remembered, because it is passed to parseFunctionTail. `static` and
      // `accessor` live only in the attribute list.
      if (modifier === JSTokenTypes.ASYNC_KEYWORD) isAsync = true
      parser.advanceAsKeyword(modifier)
    }
    // At most one Flow variance sign is taken, after all decorators and modifiers, as in `static
    // +x: T`, and it goes into the attribute list.
    if (isVarianceSign(builder.tokenType)) builder.advanceLexer()
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    // A dialect hook may consume the whole member and finish its marker, with the attribute list
    // already inside.
    if (parseClassMemberDialectSpecific(member)) return
    // Provisional field marker. It is dropped if the member turns out to be a method and finished
    // as fieldElementType otherwise.
    val nameAndField = builder.mark()
    var isGenerator = false
    val expressionParser = parser.expressionParser
    // A leading `*` marks a generator method and is consumed before the name.
    if (builder.tokenType === JSTokenTypes.MULT) {
      builder.advanceLexer()
      isGenerator = true
    }
    else if ((parser.isContextualKeyword(JSTokenTypes.GET_KEYWORD, "get") || parser.isContextualKeyword(JSTokenTypes.SET_KEYWORD, "set")) &&
             expressionParser.isPropertyNameStart(builder.lookAhead(1))) {
      // `get` or `set` is an accessor keyword only when a property name follows, so `get() {}` and
      // `get = 1` keep it as the name. The token type or text picks which keyword to remap to.
      parser.advanceAsKeyword(if (builder.tokenType === JSTokenTypes.GET_KEYWORD || builder.tokenText == "get") JSTokenTypes.GET_KEYWORD else JSTokenTypes.SET_KEYWORD)
    }
    // With no property name, both markers are dropped and the error is reported. If nothing was
    // consumed, parseClassBody's progress guard then skips a token.
    if (!expressionParser.parsePropertyName()) {
      nameAndField.drop()
      parser.error("javascript.parser.message.expected.class.member")
      member.drop()
      return
    }
    // Runs before the `(` and `<` check, so a dialect suffix after the name does not hide a
    // method.
    parseMemberNameSuffix()
    // A `(` or `<` after the name makes the member a method. The field marker is dropped and the
    // member is finished as the function parser's declaration type.
    if (builder.tokenType === JSTokenTypes.LPAR || builder.tokenType === JSTokenTypes.LT) {
      nameAndField.drop()
      // isMethodBodyOptional is passed for every class method, and in the base it is always false.
      parser.functionParser.parseFunctionTail(isAsync, isGenerator, isMethodBodyOptional())
      member.done(parser.functionParser.functionDeclarationElementType)
      return
    }
    // Otherwise the member is a field with an optional type annotation and then an optional
    // initializer, as in `x: number = 1`.
    parseVariableTypeAnnotation()
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      // A missing expression after `=` is reported, but the field is still finished.
      if (!parser.expressionParser.parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
    }
    // The field node holds the name, type and initializer. The FIELD_STATEMENT around it also
    // holds the attribute list and the semicolon.
    nameAndField.done(fieldElementType)
    checkForSemicolon()
    member.done(JSElementTypes.FIELD_STATEMENT)
  }

  /** The modifier keyword the current token stands for, if it can be one in a class body. */
  protected open fun classMemberModifier(): IElementType? = when {
    // The checks are contextual, so each word still works as a member name whenever
    // isModifierFollowedByMember rejects it.
    parser.isContextualKeyword(JSTokenTypes.STATIC_KEYWORD, "static") -> JSTokenTypes.STATIC_KEYWORD
    parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") -> JSTokenTypes.ASYNC_KEYWORD
    parser.isContextualKeyword(JSTokenTypes.ACCESSOR_KEYWORD, "accessor") -> JSTokenTypes.ACCESSOR_KEYWORD
    else -> null
  }

  /** A modifier word is a member name itself when a parenthesis, an initializer or the end of the member follows. */
  private fun isModifierFollowedByMember(modifier: IElementType): Boolean {
    // `async` followed by a line break is never a modifier, so the word stays a member name of its
    // own.
    if (modifier === JSTokenTypes.ASYNC_KEYWORD && JavaScriptParserBase.hasLineTerminatorAfter(builder)) return false
    val next = builder.lookAhead(1)
    // A `*`, `@`, variance sign or property name after the word means a member follows, as in
    // `static *gen()` or `static @dec x`.
    return next === JSTokenTypes.MULT || next === JSTokenTypes.AT || isVarianceSign(next) || parser.expressionParser.isPropertyNameStart(next)
  }

  /** Flow's `+x` (covariant) or `-x` (contravariant) before a property name. */
  private fun isVarianceSign(tokenType: IElementType?): Boolean =
    parser.isFlow && (tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS)

  /** Members of a dialect that are neither methods nor fields; answers whether one was parsed into the marker. */
  protected open fun parseClassMemberDialectSpecific(member: PsiBuilder.Marker): Boolean = false

  /** What may follow a member name before its parameters or type, such as `?` or `!`. */
  protected open fun parseMemberNameSuffix() {}

  /**
   * Passed to parseFunctionTail for each class method, and the base always answers false.
   */
  protected open fun isMethodBodyOptional(): Boolean = false
}
