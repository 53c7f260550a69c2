/*
 * Builds a PSI node for each JavaScript statement by reading tokens from the shared builder and
 * closing one marker per statement with its element type. parseSourceElements loops until end of
 * input, each round going through parseStatementWithRecovery. That method makes each call consume
 * at least one token before end of input, by flagging and skipping a token that parseStatement
 * left untouched. parseStatement checks, in order, for a block or empty statement, the dialect
 * hook, declarations, function declarations, keyword statements, and finally expressions or
 * labels. Nested bodies re-enter through parseSubStatement or parseBlockBodyDeeply, and
 * expressions, types, patterns and functions go to the parser's sub-parsers.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.psi.tree.IElementType

/**
 * Statements and declarations. Dialects add their own declarations through
 * [parseDialectSpecificStatement].
 */
open class StatementParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * Element type of a plain declared name in parseVariable; a dialect may override it, while
   * destructuring patterns always get DESTRUCTURING_ELEMENT.
   */
  open val variableElementType: IElementType
    get() = JSElementTypes.VARIABLE

  /**
   * With the default parseSourceElement this loop ends, because each round consumes at least one
   * token before end of input.
   */
  fun parseSourceElements() {
    while (!builder.eof()) {
      parseSourceElement()
    }
  }

  /**
   * Open so a dialect can accept top-level-only elements; by default each one is parsed as a
   * statement.
   */
  open fun parseSourceElement() {
    parseStatementWithRecovery()
  }

  /** Parses one statement; a token no statement starts with is reported and skipped. */
  fun parseStatementWithRecovery() {
    // The offset is compared after parsing to detect that nothing was consumed; without the skip
    // below, callers that loop until RBRACE or end of input would spin forever on a token no
    // statement accepts.
    val start = builder.currentOffset
    parseStatement()
    if (builder.currentOffset == start && !builder.eof()) {
      // The error marker spans exactly the one skipped token.
      val error = builder.mark()
      builder.advanceLexer()
      error.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
    }
  }

  open fun parseStatement() {
    // At end of input there is no token, so nothing is parsed and the caller's offset check sees
    // no progress.
    val tokenType = builder.tokenType ?: return
    if (tokenType === JSTokenTypes.LBRACE) {
      parseBlock()
      return
    }
    if (tokenType === JSTokenTypes.SEMICOLON) {
      parser.buildTokenElement(JSElementTypes.EMPTY_STATEMENT)
      return
    }
    // The dialect hook runs after blocks and empty statements but before declarations and keyword
    // statements, so a dialect can claim any of the tokens handled below.
    if (parseDialectSpecificStatement()) return
    if (isVarStatementStart()) {
      parseVarStatement(null)
      return
    }
    // `async` counts as starting a function declaration only when `function` is the next token and
    // hasLineTerminatorAfter reports no line break after it; otherwise `async` goes down the
    // expression path.
    if (tokenType === JSTokenTypes.FUNCTION_KEYWORD ||
        parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD &&
        !JavaScriptParserBase.hasLineTerminatorAfter(builder)) {
      parser.functionParser.parseFunctionDeclaration()
      return
    }
    when (tokenType) {
      JSTokenTypes.IF_KEYWORD -> parseIfStatement()
      JSTokenTypes.FOR_KEYWORD -> parseForStatement()
      JSTokenTypes.WHILE_KEYWORD -> parseWhileStatement()
      JSTokenTypes.DO_KEYWORD -> parseDoWhileStatement()
      JSTokenTypes.CONTINUE_KEYWORD -> parseJumpStatement(JSElementTypes.CONTINUE_STATEMENT)
      JSTokenTypes.BREAK_KEYWORD -> parseJumpStatement(JSElementTypes.BREAK_STATEMENT)
      JSTokenTypes.RETURN_KEYWORD -> parseReturnStatement()
      JSTokenTypes.WITH_KEYWORD -> parseWithStatement()
      JSTokenTypes.SWITCH_KEYWORD -> parseSwitchStatement()
      JSTokenTypes.THROW_KEYWORD -> parseThrowStatement()
      JSTokenTypes.TRY_KEYWORD -> parseTryStatement()
      // debugger takes no operand: only the keyword and the semicolon check.
      JSTokenTypes.DEBUGGER_KEYWORD -> {
        val marker = builder.mark()
        builder.advanceLexer()
        checkForSemicolon()
        marker.done(JSElementTypes.DEBUGGER_STATEMENT)
      }
      else -> parseExpressionOrLabeledStatement()
    }
  }

  /** Declarations of a dialect: modules, classes, types. Answers whether it parsed one. */
  protected open fun parseDialectSpecificStatement(): Boolean = false

  /**
   * The marker is taken before the brace, so the braces belong to the block node, and every nested
   * statement is parsed at once.
   */
  fun parseBlock() {
    val marker = builder.mark()
    parseBlockBodyDeeply(false)
    marker.done(JSElementTypes.BLOCK_STATEMENT_EAGER)
  }

  /** The braces of a block and every statement between them, without a node of their own. */
  fun parseBlockBodyDeeply(lbraceOptional: Boolean) {
    // With lbraceOptional set, a missing brace is not reported and statements are parsed up to
    // RBRACE or end of input; otherwise an error is reported and nothing is consumed, so
    // parseBlock still closes an empty block node.
    if (builder.tokenType === JSTokenTypes.LBRACE) {
      builder.advanceLexer()
    }
    else if (!lbraceOptional) {
      parser.error("javascript.parser.message.expected.lbrace")
      return
    }
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      parseStatementWithRecovery()
    }
    // If the loop stopped at end of input, this check reports the missing closing brace.
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
  }

  /**
   * Ends a statement: an explicit semicolon is consumed; a line break before the current token is
   * accepted without consuming anything; anything else is reported and false is returned. For
   * example, `a = 1` followed by `b` on the next line passes, while `a = 1 b` on one line is
   * reported.
   */
  fun checkForSemicolon(): Boolean {
    if (builder.tokenType === JSTokenTypes.SEMICOLON) {
      builder.advanceLexer()
      return true
    }
    if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) return true
    parser.error("javascript.parser.message.expected.newline.or.semicolon")
    return false
  }

  /**
   * var and const always start a declaration. let does only when an identifier, `[` or `{`
   * follows, so `let = 5` or `let(x)` stays an expression. using needs an identifier on the same
   * line, and `await using` needs an identifier two tokens ahead.
   */
  fun isVarStatementStart(): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.VAR_KEYWORD || tokenType === JSTokenTypes.CONST_KEYWORD) return true
    if (parser.isContextualKeyword(JSTokenTypes.LET_KEYWORD, "let")) {
      val next = builder.lookAhead(1)
      return isIdentifierToken(next) || next === JSTokenTypes.LBRACKET || next === JSTokenTypes.LBRACE
    }
    if (parser.isContextualKeyword(JSTokenTypes.USING_KEYWORD, "using")) {
      return isIdentifierToken(builder.lookAhead(1)) && !JavaScriptParserBase.hasLineTerminatorAfter(builder)
    }
    if (parser.isContextualKeyword(JSTokenTypes.AWAIT_KEYWORD, "await") && parser.isContextualKeywordAt(1, JSTokenTypes.USING_KEYWORD, "using")) {
      return isIdentifierToken(builder.lookAhead(2))
    }
    return false
  }

  /**
   * `var`, `let`, `const` or `using` declarations. With a marker the attribute list is already
   * parsed into it; a statement of its own gets an empty one.
   */
  fun parseVarStatement(declaration: PsiBuilder.Marker?) {
    // Without a marker from the caller, a new one is started whose left edge takes in a preceding
    // doc comment. An empty ATTRIBUTE_LIST is completed at once as its first child, so both cases
    // give the same node shape.
    val marker = declaration ?: builder.mark().also {
      it.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
      builder.mark().done(JSElementTypes.ATTRIBUTE_LIST)
    }
    parseVarDeclarations(true)
    checkForSemicolon()
    marker.done(JSElementTypes.VAR_STATEMENT)
  }

  /**
   * Consumes each keyword form isVarStatementStart accepts; contextual words are re-tagged as
   * keywords, and the final branch covers a plain `using`.
   */
  private fun advanceVarKeyword() {
    when {
      builder.tokenType === JSTokenTypes.VAR_KEYWORD || builder.tokenType === JSTokenTypes.CONST_KEYWORD -> builder.advanceLexer()
      parser.isContextualKeyword(JSTokenTypes.LET_KEYWORD, "let") -> parser.advanceAsKeyword(JSTokenTypes.LET_KEYWORD)
      parser.isContextualKeyword(JSTokenTypes.AWAIT_KEYWORD, "await") -> {
        parser.advanceAsKeyword(JSTokenTypes.AWAIT_KEYWORD)
        parser.advanceAsKeyword(JSTokenTypes.USING_KEYWORD)
      }
      else -> parser.advanceAsKeyword(JSTokenTypes.USING_KEYWORD)
    }
  }

  /** The keyword and the comma-separated declarations. */
  private fun parseVarDeclarations(allowIn: Boolean) {
    // At least one declaration is parsed. A trailing comma leads to one more parseVariable, which
    // reports the missing name; `var a, b = 1` gives two declaration nodes.
    advanceVarKeyword()
    while (true) {
      parseVariable(allowIn)
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }
  }

  /** One declared name or destructuring pattern with its initializer. */
  private fun parseVariable(allowIn: Boolean) {
    // The token is read before the marker so the choice between a destructuring pattern and a
    // plain name is made on the first token, `{` or `[` meaning a pattern.
    val tokenType = builder.tokenType
    val marker = builder.mark()
    val type: IElementType
    if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      parser.expressionParser.parseDestructuringPattern(ExpressionParser.PatternKind.BINDING)
      type = JSElementTypes.DESTRUCTURING_ELEMENT
    }
    else {
      if (isIdentifierToken(tokenType)) {
        parser.advanceAsIdentifier()
      }
      else {
        // The missing name is reported but nothing is consumed, so in `var = 3` the initializer is
        // still parsed into the same node.
        parser.error("javascript.parser.message.expected.variable.name")
      }
      type = variableElementType
    }
    parseVariableTypeAnnotation()
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      // allowIn is false in for headers, so `in` ends the initializer and is left for the loop
      // header.
      if (!parser.expressionParser.parseAssignmentExpression(allowIn)) {
        parser.error("javascript.parser.message.expected.expression")
      }
    }
    marker.done(type)
  }

  /** `: Type` after a declared name, in dialects with types. */
  open fun parseVariableTypeAnnotation() {
    // The colon is taken as an annotation only in TypeScript, Flow or isECMAL4 code; elsewhere it
    // stays unconsumed and the caller's semicolon check reports it.
    if (builder.tokenType === JSTokenTypes.COLON && (parser.isTypeScript || parser.isFlow || isECMAL4)) {
      builder.advanceLexer()
      if (!parser.typeParser.parseType()) parser.error("javascript.parser.message.expected.type")
    }
  }

  /**
   * An `else` attaches to the nearest `if`, because the inner parseSubStatement has already
   * consumed any `else` of its own.
   */
  private fun parseIfStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    parseCondition()
    parseSubStatement()
    if (builder.tokenType === JSTokenTypes.ELSE_KEYWORD) {
      builder.advanceLexer()
      parseSubStatement()
    }
    marker.done(JSElementTypes.IF_STATEMENT)
  }

  /** `(expression)`; a missing parenthesis is reported and the statement goes on. */
  private fun parseCondition() {
    // Without the left parenthesis, neither the expression nor the right parenthesis is looked
    // for, and the caller goes on with the body from the current token.
    if (parser.checkMatches(JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      parser.expressionParser.parseExpectedExpression()
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
  }

  private fun parseSubStatement() {
    // End of input or `}` is reported without being consumed, so in `{ if (a) }` the brace still
    // closes the enclosing block.
    if (builder.eof() || builder.tokenType === JSTokenTypes.RBRACE) {
      parser.error("javascript.parser.message.expected.statement")
      return
    }
    parseStatementWithRecovery()
  }

  private fun parseForStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    // `for await` and `for each (` are consumed before the header; `each` counts only when a
    // parenthesis follows, so otherwise it stays a name.
    if (parser.isContextualKeyword(JSTokenTypes.AWAIT_KEYWORD, "await")) {
      parser.advanceAsKeyword(JSTokenTypes.AWAIT_KEYWORD)
    }
    else if (parser.isContextualKeyword(JSTokenTypes.EACH_KEYWORD, "each") && builder.lookAhead(1) === JSTokenTypes.LPAR) {
      parser.advanceAsKeyword(JSTokenTypes.EACH_KEYWORD)
    }
    var isForIn = false
    if (parser.checkMatches(JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      // An empty init, as in `for (;;)`, goes straight to the semicolon check.
      if (builder.tokenType !== JSTokenTypes.SEMICOLON) {
        if (isVarStatementStart()) {
          val variables = builder.mark()
          // allowIn is false so that `for (var x in o)` stops the declaration at `in`; these
          // declarations get no attribute list and no semicolon check.
          parseVarDeclarations(false)
          variables.done(JSElementTypes.VAR_STATEMENT)
        }
        else {
          // the name a for-in or for-of loop assigns is defined there, as the target of an assignment is
          val definition = builder.mark()
          // The marker becomes DEFINITION_EXPRESSION only when the last finished node is a
          // reference and `in` or `of` follows, as in `for (x of xs)`. For `for (i = 0; ...)` it
          // is dropped and leaves its children in place.
          parser.expressionParser.parseExpectedExpression(false)
          if (builder.latestDoneMarker?.tokenType === JSElementTypes.REFERENCE_EXPRESSION &&
              (builder.tokenType === JSTokenTypes.IN_KEYWORD || parser.isContextualKeyword(JSTokenTypes.OF_KEYWORD, "of"))) {
            definition.done(JSElementTypes.DEFINITION_EXPRESSION)
          }
          else {
            definition.drop()
          }
        }
      }
      // `in` or `of` after the init makes this a for-in or for-of loop; `of` is contextual, so it
      // is re-tagged as a keyword.
      if (builder.tokenType === JSTokenTypes.IN_KEYWORD || parser.isContextualKeyword(JSTokenTypes.OF_KEYWORD, "of")) {
        isForIn = true
        if (builder.tokenType === JSTokenTypes.IN_KEYWORD) builder.advanceLexer() else parser.advanceAsKeyword(JSTokenTypes.OF_KEYWORD)
        parser.expressionParser.parseExpectedExpression()
      }
      else if (parser.checkMatches(JSTokenTypes.SEMICOLON, "javascript.parser.message.expected.semicolon")) {
        if (builder.tokenType !== JSTokenTypes.SEMICOLON) parser.expressionParser.parseExpectedExpression()
        if (parser.checkMatches(JSTokenTypes.SEMICOLON, "javascript.parser.message.expected.semicolon") &&
            builder.tokenType !== JSTokenTypes.RPAR) {
          parser.expressionParser.parseExpectedExpression()
        }
      }
      parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
    parseSubStatement()
    // The node type is chosen after the body; FOR_IN_STATEMENT covers both the `in` and the `of`
    // forms.
    marker.done(if (isForIn) JSElementTypes.FOR_IN_STATEMENT else JSElementTypes.FOR_STATEMENT)
  }

  private fun parseWhileStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    parseCondition()
    parseSubStatement()
    marker.done(JSElementTypes.WHILE_STATEMENT)
  }

  private fun parseDoWhileStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    parseSubStatement()
    // Without `while`, no condition is parsed; a semicolon after the condition is consumed if
    // present and never reported if absent.
    if (parser.checkMatches(JSTokenTypes.WHILE_KEYWORD, "javascript.parser.message.expected.while")) {
      parseCondition()
      if (builder.tokenType === JSTokenTypes.SEMICOLON) builder.advanceLexer()
    }
    marker.done(JSElementTypes.DOWHILE_STATEMENT)
  }

  private fun parseJumpStatement(type: IElementType) {
    val marker = builder.mark()
    builder.advanceLexer()
    // A label is taken only on the same line, so with `break` followed by `foo` on the next line,
    // `foo` becomes the next statement.
    if (isIdentifierToken(builder.tokenType) && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      parser.advanceAsIdentifier()
    }
    checkForSemicolon()
    marker.done(type)
  }

  private fun parseReturnStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    // The same rule applies here: with `return` followed by `x` on the next line, nothing is
    // returned and `x` becomes its own statement.
    if (builder.tokenType !== JSTokenTypes.SEMICOLON && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      parser.expressionParser.parseExpectedExpression()
    }
    checkForSemicolon()
    marker.done(JSElementTypes.RETURN_STATEMENT)
  }

  private fun parseWithStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    parseCondition()
    parseSubStatement()
    marker.done(JSElementTypes.WITH_STATEMENT)
  }

  private fun parseThrowStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    // After a line break the missing expression is reported without consuming anything, so the
    // next line parses as its own statement.
    if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      parser.error("javascript.parser.message.expected.expression")
    }
    else {
      parser.expressionParser.parseExpectedExpression()
    }
    checkForSemicolon()
    marker.done(JSElementTypes.THROW_STATEMENT)
  }

  private fun parseSwitchStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    parseCondition()
    if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      // A token other than case or default ends the clause loop after an error; the closing-brace
      // check then reports it too, and the token is left for the enclosing statements.
      while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
        val tokenType = builder.tokenType
        if (tokenType !== JSTokenTypes.CASE_KEYWORD && tokenType !== JSTokenTypes.DEFAULT_KEYWORD) {
          parser.error("javascript.parser.message.expected.case.or.default")
          break
        }
        // Each clause node spans its keyword, the test (none for default), the colon and the
        // statements up to the next case, default, `}` or end of input.
        val clause = builder.mark()
        builder.advanceLexer()
        if (tokenType === JSTokenTypes.CASE_KEYWORD) parser.expressionParser.parseExpectedExpression()
        parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
        while (!builder.eof() && builder.tokenType !== JSTokenTypes.CASE_KEYWORD &&
               builder.tokenType !== JSTokenTypes.DEFAULT_KEYWORD && builder.tokenType !== JSTokenTypes.RBRACE) {
          parseStatementWithRecovery()
        }
        clause.done(JSElementTypes.CASE_CLAUSE)
      }
      parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }
    marker.done(JSElementTypes.SWITCH_STATEMENT)
  }

  private fun parseTryStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    // A missing `{` is reported by parseBlockBodyDeeply, and an empty block node is still made.
    parseBlock()
    var hasHandler = false
    if (builder.tokenType === JSTokenTypes.CATCH_KEYWORD) {
      hasHandler = true
      val catchBlock = builder.mark()
      builder.advanceLexer()
      // The catch parameter is optional, so `catch {` goes straight to the block.
      if (builder.tokenType === JSTokenTypes.LPAR) {
        builder.advanceLexer()
        if (!parser.functionParser.parseParameter()) parser.error("javascript.parser.message.expected.parameter.name")
        parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
      }
      parseBlock()
      catchBlock.done(JSElementTypes.CATCH_BLOCK)
    }
    if (builder.tokenType === JSTokenTypes.FINALLY_KEYWORD) {
      hasHandler = true
      builder.advanceLexer()
      parseBlock()
    }
    // A try with neither catch nor finally is reported, but TRY_STATEMENT is still closed.
    if (!hasHandler) parser.error("javascript.parser.message.expected.catch.or.finally")
    marker.done(JSElementTypes.TRY_STATEMENT)
  }

  private fun parseExpressionOrLabeledStatement() {
    // An identifier followed by a colon is a label, as in `outer: for (...)`; advanceLexer
    // consumes the colon.
    if (isIdentifierToken(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.COLON) {
      val marker = builder.mark()
      parser.advanceAsIdentifier()
      builder.advanceLexer()
      parseSubStatement()
      marker.done(JSElementTypes.LABELED_STATEMENT)
      return
    }
    val marker = builder.mark()
    // When no expression is parsed, the marker is dropped and nothing is consumed, so the skip in
    // parseStatementWithRecovery handles the token.
    if (!parser.expressionParser.parseExpression()) {
      marker.drop()
      return
    }
    checkForSemicolon()
    marker.done(JSElementTypes.EXPRESSION_STATEMENT)
  }
}
