/*
 * Parses JavaScript expressions by recursive descent with one method per precedence level:
 * parseExpression calls parseAssignmentExpression, which goes down through the conditional,
 * binary, unary, postfix and member levels to parsePrimaryExpression. Each level opens a marker
 * before its operand and, when an operator or suffix follows, closes it around what was parsed and
 * opens a new one with precede(), so chains such as `a.b.c` or `a - b - c` nest to the left. Trial
 * parses (arrow functions, destructuring assignments, computed method names) mark the builder and
 * roll back when the guess fails. The open methods are hooks for dialect subclasses, and the
 * binary level hands its operator context to the overridable right-hand side through two fields
 * that it saves and restores.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * Expressions by precedence: comma, assignment (with arrows, yield and destructuring targets),
 * conditional, binary operators, unary, postfix, member access and calls, primary expressions.
 */
open class ExpressionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * Answered by parseBinaryRightHandSide: CONTINUE lets the operator loop look for another
   * operator, FAIL_AND_STOP ends it once the binary element around the failed operand is closed.
   */
  enum class BinaryParsingState { CONTINUE, STOP, FAIL_AND_STOP }

  /** How the names of a destructuring pattern are built. */
  enum class PatternKind { BINDING, ASSIGNMENT }

  /**
   * The minimum priority and `in` permission for the operand that parseBinaryRightHandSide parses;
   * set just before each call and restored after it, so a nested expression cannot leave them
   * changed.
   */
  private var rightHandSidePriority = 0
  private var rightHandSideAllowIn = true

  /** Set while an `extends` or `implements` member is parsed, where type arguments need no call after them. */
  var isInReferenceList: Boolean = false
    private set

  fun parseExpression(): Boolean = parseExpression(true)

  fun parseExpression(allowIn: Boolean): Boolean {
    // `a, b, c` nests left: the first comma closes COMMA_EXPRESSION over `a, b`, precede() opens a
    // marker before it, and the second comma closes that one over the whole list. The marker left
    // open at the end, or the only one when no comma follows, is dropped.
    var marker = builder.mark()
    if (!parseAssignmentExpression(allowIn)) {
      marker.drop()
      return false
    }
    while (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      // A missing operand after a comma is reported, and the comma expression is still built.
      if (!parseAssignmentExpression(allowIn)) {
        parser.error("javascript.parser.message.expected.expression")
      }
      marker.done(JSElementTypes.COMMA_EXPRESSION)
      marker = marker.precede()
    }
    marker.drop()
    return true
  }

  fun parseExpectedExpression(allowIn: Boolean = true) {
    // Reports a missing expression without consuming anything.
    if (!parseExpression(allowIn)) parser.error("javascript.parser.message.expected.expression")
  }

  fun parseAssignmentExpression(): Boolean = parseAssignmentExpression(true)

  open fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    // At end of input tokenType is null and nothing is parsed. The order below matters: `yield` in
    // a generator, then arrows, then destructuring, and only then the ordinary conditional path.
    val tokenType = builder.tokenType ?: return false
    if (parser.isGeneratorContext && parser.isContextualKeyword(JSTokenTypes.YIELD_KEYWORD, "yield")) {
      parseYieldExpression(allowIn)
      return true
    }
    // The token test is cheap; when parseArrowFunction still answers false, parsing goes on below
    // as an ordinary expression.
    if (isArrowFunctionStart() && parser.functionParser.parseArrowFunction()) {
      return true
    }
    val assignment = builder.mark()
    // A `[` or `{` is tried as a pattern first; when that fails the builder is rolled back and the
    // same tokens are parsed as an array or object literal.
    if ((tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE) && tryParseDestructuringAssignment(assignment, allowIn)) {
      return true
    }
    // `definition` may wrap the left side as DEFINITION_EXPRESSION; `start` lets the test below
    // confirm that the last node finished is that whole left side.
    val definition = builder.mark()
    val start = builder.currentOffset
    if (!parseConditionalExpression(allowIn)) {
      definition.drop()
      assignment.drop()
      return false
    }
    val sign = currentAssignmentSign()
    if (sign == null) {
      definition.drop()
      assignment.drop()
      return true
    }
    val target = builder.latestDoneMarker
    // For `a.b = 1` the last node finished is the REFERENCE_EXPRESSION `a.b`, starting at `start`,
    // so it is wrapped as a definition; for `f() = 1` or `(a) = 1` the last node is a call or
    // parentheses and the wrapper is dropped. Compound signs such as `+=` take the same path.
    if (target != null && target.startOffset == start && DEFINITION_TARGETS.contains(target.tokenType)) {
      definition.done(JSElementTypes.DEFINITION_EXPRESSION)
    }
    else {
      definition.drop()
    }
    advanceAssignmentSign()
    // Recursion makes assignment right-associative: `a = b = c` is parsed as `a = (b = c)`.
    if (!parseAssignmentExpression(allowIn)) {
      parser.error("javascript.parser.message.expected.expression")
    }
    assignment.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
    return true
  }

  /**
   * Typed dialects lex `>` alone, so `>>=` may arrive as several tokens; gtSequence rejoins them,
   * and the result counts only when it is an assignment sign. Adjacent `>` and `>=` spell `>>=`.
   */
  private fun currentAssignmentSign(): IElementType? {
    val tokenType = builder.tokenType
    if (JavaScriptParser.ASSIGNMENT_SIGNS.contains(tokenType)) return tokenType
    if (tokenType === JSTokenTypes.GT) {
      val gt = gtSequence()
      if (JavaScriptParser.ASSIGNMENT_SIGNS.contains(gt.first)) return gt.first
    }
    return null
  }

  private fun advanceAssignmentSign() {
    // collapseGt joins the run of `>` tokens into one leaf of the joined type; any other sign is a
    // single token.
    if (builder.tokenType === JSTokenTypes.GT) collapseGt() else builder.advanceLexer()
  }

  private fun parseYieldExpression(allowIn: Boolean) {
    val marker = builder.mark()
    parser.advanceAsKeyword(JSTokenTypes.YIELD_KEYWORD)
    // `yield*` needs an operand. Plain `yield` takes one only on the same line and only when the
    // next token can start an expression, so `yield;` and a `yield` before a line break stand
    // alone.
    if (builder.tokenType === JSTokenTypes.MULT) {
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) parser.error("javascript.parser.message.expected.expression")
    }
    else if (!JavaScriptParserBase.hasLineTerminatorBefore(builder) && canStartExpression(builder.tokenType)) {
      parseAssignmentExpression(allowIn)
    }
    marker.done(JSElementTypes.YIELD_EXPRESSION)
  }

  /** A quick token check before the arrow function is tried for real. */
  protected open fun isArrowFunctionStart(): Boolean {
    val tokenType = builder.tokenType
    // `(...) =>`: the parentheses are skipped by isArrowAfterParenthesis.
    if (tokenType === JSTokenTypes.LPAR) return isArrowAfterParenthesis(0)
    // `async` counts only without a line break after it; then `async (`, `async <` and `async x
    // =>` are accepted.
    if (parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && !JavaScriptParserBase.hasLineTerminatorAfter(builder)) {
      val next = builder.lookAhead(1)
      if (next === JSTokenTypes.LPAR) return isArrowAfterParenthesis(1)
      if (next === JSTokenTypes.LT) return true
      if (isIdentifierToken(next) && builder.lookAhead(2) === JSTokenTypes.EQGT) return true
    }
    // `x => ...`: a single name directly before the arrow.
    return isIdentifierToken(tokenType) && builder.lookAhead(1) === JSTokenTypes.EQGT
  }

  /**
   * Skips the balanced parentheses starting `skip` tokens ahead and looks at what follows: an arrow,
   * or in typed dialects a colon that may start a return type.
   */
  protected fun isArrowAfterParenthesis(skip: Int): Boolean {
    // The marker is always rolled back in finally, so this lookahead consumes nothing whatever it
    // answers. For `(a, b) => a` the group `(a, b)` is skipped and `=>` follows, answering true;
    // in TypeScript or Flow `(a): T =>` is accepted at the colon.
    val marker = builder.mark()
    try {
      repeat(skip) { builder.advanceLexer() }
      if (!skipBalanced()) return false
      val next = builder.tokenType
      return next === JSTokenTypes.EQGT || next === JSTokenTypes.COLON && hasTypeAnnotations()
    }
    finally {
      marker.rollbackTo()
    }
  }

  protected fun hasTypeAnnotations(): Boolean = parser.isTypeScript || parser.isFlow

  /** Advances over a bracketed group starting at the current token; false when it is not closed. */
  protected fun skipBalanced(): Boolean {
    // Depth counts all three bracket kinds together, without matching kinds. For `(a[0]) =>`: `(`
    // 1, `[` 2, `]` 1, `)` 0, answering true with `=>` current. When the current token is no
    // bracket, depth is 0 after the first advance and the answer is true with that one token
    // skipped; at end of input the answer is false.
    var depth = 0
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE ||
          tokenType === JSTokenTypes.DOLLAR && builder.lookAhead(1) === JSTokenTypes.LBRACE) {
        // `${` inside a template opens one level: the dollar is passed here and the brace by the
        // advance below.
        if (tokenType === JSTokenTypes.DOLLAR) builder.advanceLexer()
        depth++
      }
      else if (tokenType === JSTokenTypes.RPAR || tokenType === JSTokenTypes.RBRACKET || tokenType === JSTokenTypes.RBRACE) {
        depth--
      }
      builder.advanceLexer()
      if (depth == 0) return true
    }
    return false
  }

  private fun tryParseDestructuringAssignment(assignment: PsiBuilder.Marker, allowIn: Boolean): Boolean {
    // Strict parsing makes any mismatch fail without errors; both a failed pattern and a pattern
    // with no `=` after it roll back to this mark. `[a, b].map(f)` parses as a pattern but no `=`
    // follows, so it is reparsed as an array literal; `[1, 2] = x` fails inside the pattern, since
    // `1` is no assignable reference.
    val pattern = builder.mark()
    if (!parseDestructuringPattern(PatternKind.ASSIGNMENT, true) || builder.tokenType !== JSTokenTypes.EQ) {
      pattern.rollbackTo()
      return false
    }
    // The pattern element stays and only this extra mark is dropped; the caller's assignment
    // marker wraps pattern, `=` and value.
    pattern.drop()
    builder.advanceLexer()
    if (!parseAssignmentExpression(allowIn)) parser.error("javascript.parser.message.expected.expression")
    assignment.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
    return true
  }

  open fun parseConditionalExpression(allowIn: Boolean): Boolean {
    val marker = builder.mark()
    if (!parseBinaryExpression(allowIn)) {
      marker.drop()
      return false
    }
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
      // Between `?` and `:` `in` is always allowed; only the part after the colon inherits
      // allowIn. Without a colon the else part is skipped and the conditional is still closed.
      if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        if (!parseAssignmentExpression(allowIn)) parser.error("javascript.parser.message.expected.expression")
      }
      marker.done(JSElementTypes.CONDITIONAL_EXPRESSION)
    }
    else {
      marker.drop()
    }
    return true
  }

  fun parseBinaryExpression(allowIn: Boolean): Boolean = parseBinaryExpression(allowIn, 0)

  /**
   * Precedence climbing: each operator with priority at least minPriority joins the expression,
   * and its right operand is parsed with a higher minimum so tighter operators bind first. For `a
   * - b - c` at minimum 0: after `a`, `-` has 8, the right side is parsed at minimum 9 and stops
   * before the second `-`, giving `a - b`; the loop then wraps that with `- c`. In `a + b * c` the
   * right side at minimum 9 takes `b * c` whole.
   */
  private fun parseBinaryExpression(allowIn: Boolean, minPriority: Int): Boolean {
    var marker = builder.mark()
    if (!parseUnaryExpression()) {
      marker.drop()
      return false
    }
    while (true) {
      val priority = getCurrentBinarySignPriority(allowIn, false)
      // Priority -1, meaning no operator, is below any minimum, so it ends the loop as well.
      if (priority < minPriority) break
      // The sign is read before the second priority call consumes it, since consuming may collapse
      // several `>` tokens into one.
      val sign = currentBinarySign()
      getCurrentBinarySignPriority(allowIn, true)
      val savedPriority = rightHandSidePriority
      val savedAllowIn = rightHandSideAllowIn
      // `**` keeps its own priority for the right side, which makes it right-associative: `a ** b
      // ** c` is `a ** (b ** c)`.
      rightHandSidePriority = if (sign === JSTokenTypes.MULTMULT) priority else priority + 1
      rightHandSideAllowIn = allowIn
      val state = parseBinaryRightHandSide(sign)
      rightHandSidePriority = savedPriority
      rightHandSideAllowIn = savedAllowIn
      // The binary element is closed even after a failed right side, so the operator and left
      // operand stay in the tree.
      marker.done(getBinaryExpressionElementType(sign))
      marker = marker.precede()
      if (state == BinaryParsingState.FAIL_AND_STOP) break
    }
    // The marker opened by the last precede() holds nothing and is dropped.
    marker.drop()
    return true
  }

  private fun currentBinarySign(): IElementType? {
    val tokenType = builder.tokenType
    return if (tokenType === JSTokenTypes.GT) gtSequence().first else tokenType
  }

  /** Parses what follows a binary operator that has already been consumed. */
  open fun parseBinaryRightHandSide(type: IElementType?): BinaryParsingState {
    // Reads the fields set by parseBinaryExpression rather than parameters, so overrides receive
    // only the sign.
    if (!parseBinaryExpression(rightHandSideAllowIn, rightHandSidePriority)) {
      parser.error("javascript.parser.message.expected.expression")
      return BinaryParsingState.FAIL_AND_STOP
    }
    return BinaryParsingState.CONTINUE
  }

  open fun getBinaryExpressionElementType(signType: IElementType?): IElementType =
    if (signType === JSTokenTypes.PIPE) JSElementTypes.PIPE_EXPRESSION else JSElementTypes.BINARY_EXPRESSION

  /**
   * The priority of the binary operator at the current token, higher binding tighter, or -1 when
   * the token is no binary operator here. With `advance` the operator is consumed.
   */
  open fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    // A `>` is settled by collapseGtAndGetPriority alone: when its run spells `>>=` or another
    // non-binary operator the answer is -1 even though the token is GT, so the assignment is not
    // split into a comparison.
    val gtPriority = collapseGtAndGetPriority(advance, builder)
    if (gtPriority > 0 || builder.tokenType === JSTokenTypes.GT) return gtPriority
    val priority = when (builder.tokenType) {
      JSTokenTypes.PIPE, JSTokenTypes.OROR, JSTokenTypes.QUEST_QUEST -> 0
      JSTokenTypes.ANDAND -> 1
      JSTokenTypes.OR -> 2
      JSTokenTypes.XOR -> 3
      JSTokenTypes.AND -> 4
      JSTokenTypes.EQEQ, JSTokenTypes.NE, JSTokenTypes.EQEQEQ, JSTokenTypes.NEQEQ -> 5
      JSTokenTypes.LT, JSTokenTypes.GT, JSTokenTypes.LE, JSTokenTypes.GE, JSTokenTypes.INSTANCEOF_KEYWORD -> 6
      // When allowIn is false, `in` is no operator and ends the expression.
      JSTokenTypes.IN_KEYWORD -> if (allowIn) 6 else -1
      // `is` and `as` are binary operators only when isECMAL4.
      JSTokenTypes.IS_KEYWORD, JSTokenTypes.AS_KEYWORD -> if (isECMAL4) 6 else -1
      JSTokenTypes.LTLT, JSTokenTypes.GTGT, JSTokenTypes.GTGTGT -> 7
      JSTokenTypes.PLUS, JSTokenTypes.MINUS -> 8
      JSTokenTypes.MULT, JSTokenTypes.DIV, JSTokenTypes.PERC -> 9
      JSTokenTypes.MULTMULT -> 10
      else -> -1
    }
    // Only a recognised operator is consumed; at -1 the token stays.
    if (priority >= 0 && advance) builder.advanceLexer()
    return priority
  }

  /**
   * Typed dialects lex every `>` alone so that type argument lists close; here adjacent ones are
   * joined back into one shift or comparison operator. Answers the operator's priority, or -1 when
   * the tokens form no binary operator.
   */
  protected fun collapseGtAndGetPriority(advance: Boolean, builder: PsiBuilder): Int {
    if (builder.tokenType !== JSTokenTypes.GT) return -1
    val (type, _) = gtSequence()
    // Joined shifts get 7 and comparisons 6, as in the table of getCurrentBinarySignPriority;
    // `>>=` and `>>>=` map to -1.
    val priority = when (type) {
      JSTokenTypes.GT, JSTokenTypes.GE -> 6
      JSTokenTypes.GTGT, JSTokenTypes.GTGTGT -> 7
      else -> -1
    }
    if (priority > 0 && advance) collapseGt()
    return priority
  }

  /** The operator spelled by the run of `>` and `=` tokens at the current token, and how many tokens it takes. */
  protected fun gtSequence(): Pair<IElementType, Int> {
    // Looks at up to four raw tokens from the current one. Raw tokens include whitespace and
    // comments, so anything between two `>` stops the run and they stay apart. Text is gathered
    // from the source, and the longest spelling found in GT_OPERATORS wins: for adjacent `>`, `>`,
    // `>=` the texts are `>` (GT, 1), `>>` (GTGT, 2) and `>>>=` (GTGTGTEQ, 3).
    val text = StringBuilder()
    var best: Pair<IElementType, Int> = Pair(JSTokenTypes.GT, 1)
    for (i in 0 until 4) {
      val tokenType = builder.rawLookup(i) ?: break
      if (i > 0 && tokenType !== JSTokenTypes.GT && tokenType !== JSTokenTypes.GE && tokenType !== JSTokenTypes.EQ &&
          tokenType !== JSTokenTypes.GTGT && tokenType !== JSTokenTypes.GTGTEQ && tokenType !== JSTokenTypes.EQEQ) break
      text.append(builder.originalText, builder.rawTokenTypeStart(i), builder.rawTokenTypeStart(i + 1))
      // A text with no entry yet is kept while it may still grow; past four characters nothing can
      // match and the scan ends.
      val type = GT_OPERATORS[text.toString()] ?: if (text.length > 4) break else continue
      best = Pair(type, i + 1)
    }
    return best
  }

  protected fun collapseGt() {
    val (type, count) = gtSequence()
    // A single `>` is advanced as is; a longer run is collapsed into one leaf of the joined type,
    // e.g. two `>` into GTGT.
    if (count == 1) {
      builder.advanceLexer()
      return
    }
    val marker = builder.mark()
    repeat(count) { builder.advanceLexer() }
    marker.collapse(type)
  }

  open fun parseUnaryExpression(): Boolean {
    val tokenType = builder.tokenType ?: return false
    // Prefix operators nest by recursion: `!-a` is a prefix expression around another. A missing
    // operand is reported and the element still closed.
    if (JavaScriptParser.PREFIX_OPERATIONS.contains(tokenType)) {
      val marker = builder.mark()
      builder.advanceLexer()
      if (!parseUnaryExpression()) parser.error("javascript.parser.message.expected.expression")
      marker.done(JSElementTypes.PREFIX_EXPRESSION)
      return true
    }
    if (tokenType === JSTokenTypes.THROW_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      if (!parseUnaryExpression()) parser.error("javascript.parser.message.expected.expression")
      marker.done(JSElementTypes.THROW_EXPRESSION)
      return true
    }
    // `await` is built as a prefix expression, like the operators above.
    if (isAwaitExpressionStart()) {
      val marker = builder.mark()
      parser.advanceAsKeyword(JSTokenTypes.AWAIT_KEYWORD)
      if (!parseUnaryExpression()) parser.error("javascript.parser.message.expected.expression")
      marker.done(JSElementTypes.PREFIX_EXPRESSION)
      return true
    }
    return parsePostfixExpression()
  }

  private fun isAwaitExpressionStart(): Boolean {
    // Inside an async function `await` is always the operator, and in a plain function never.
    // Elsewhere it is one only when no line break follows and the next token starts an operand
    // other than `(`, `[` or a prefix operator: `await (x)`, `await[0]` and `await - x` keep
    // `await` as a name, while `await foo` is an await expression.
    if (!parser.isContextualKeyword(JSTokenTypes.AWAIT_KEYWORD, "await")) return false
    if (parser.isAsyncContext) return true
    if (parser.isInPlainFunction || JavaScriptParserBase.hasLineTerminatorAfter(builder)) return false
    val next = builder.lookAhead(1)
    return next !== JSTokenTypes.LPAR && next !== JSTokenTypes.LBRACKET && canStartExpression(next) &&
           !JavaScriptParser.PREFIX_OPERATIONS.contains(next)
  }

  protected open fun parsePostfixExpression(): Boolean {
    val marker = builder.mark()
    if (!parseMemberExpression(true)) {
      marker.drop()
      return false
    }
    val tokenType = builder.tokenType
    // A line break before `++` or `--` leaves the operator to the next statement, following
    // automatic semicolon insertion.
    if ((tokenType === JSTokenTypes.PLUSPLUS || tokenType === JSTokenTypes.MINUSMINUS) &&
        !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      builder.advanceLexer()
      marker.done(JSElementTypes.POSTFIX_EXPRESSION)
    }
    else {
      marker.drop()
    }
    return true
  }

  open val newExpressionElementType: IElementType
    get() = JSElementTypes.NEW_EXPRESSION

  fun parseMemberExpression(allowCallSyntax: Boolean): Boolean = parseMemberExpression(allowCallSyntax, false)

  /** Member access, calls, optional chains and tagged templates following a primary expression. */
  fun parseMemberExpression(allowCallSyntax: Boolean, isInExtendsOrImplementsList: Boolean): Boolean {
    // Restored in finally, so a nested member expression, or one that throws, leaves the flag as
    // it was.
    val wasInReferenceList = isInReferenceList
    isInReferenceList = isInExtendsOrImplementsList
    try {
      return parseMemberExpressionInner(allowCallSyntax, isInExtendsOrImplementsList)
    }
    finally {
      isInReferenceList = wasInReferenceList
    }
  }

  private fun parseMemberExpressionInner(allowCallSyntax: Boolean, isInExtendsOrImplementsList: Boolean): Boolean {
    var expr = builder.mark()
    // The callee of `new` is parsed inside parseNewExpression, which also takes its argument list.
    if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
      parseNewExpression()
    }
    else if (!parsePrimaryExpression()) {
      expr.drop()
      return false
    }
    while (true) {
      val tokenType = builder.tokenType
      // Each suffix closes `expr` around everything from the start and opens a new marker before
      // it, so `a.b(c)[d]` gives an index access around a call around the reference `a.b`. An
      // ELVIS token followed by `(` is left to the call branch.
      if (tokenType === JSTokenTypes.DOT || tokenType === JSTokenTypes.ELVIS && !isElvisCall()) {
        builder.advanceLexer()
        // ELVIS followed by `[` is an indexed access through the optional chain.
        if (tokenType === JSTokenTypes.ELVIS && builder.tokenType === JSTokenTypes.LBRACKET) {
          parseIndexedAccessTail()
          expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        }
        else {
          parseNameAfterDot()
          expr.done(JSElementTypes.REFERENCE_EXPRESSION)
        }
        expr = expr.precede()
      }
      else if (tokenType === JSTokenTypes.LBRACKET) {
        parseIndexedAccessTail()
        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        expr = expr.precede()
      }
      else if (allowCallSyntax && (tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.ELVIS)) {
        if (tokenType === JSTokenTypes.ELVIS) builder.advanceLexer()
        parseArgumentList()
        expr.done(JSElementTypes.CALL_EXPRESSION)
        expr = expr.precede()
      }
      else if (tokenType === JSTokenTypes.BACKQUOTE) {
        parseStringTemplate()
        expr.done(JSElementTypes.TAGGED_TEMPLATE_EXPRESSION)
        expr = expr.precede()
      }
      else if (tokenType === JSTokenTypes.COLON_COLON && !isECMAL4) {
        builder.advanceLexer()
        if (!parseMemberExpression(false)) parser.error("javascript.parser.message.expected.expression")
        expr.done(JSElementTypes.BIND_EXPRESSION)
        expr = expr.precede()
      }
      else {
        // The hook gets the marker in a Ref and may close it and put a new one in its place; false
        // ends the loop.
        val ref = Ref.create(expr)
        if (!parseDialectSpecificMemberExpressionPart(ref, isInExtendsOrImplementsList)) break
        expr = ref.get()
      }
    }
    // The marker opened by the last suffix is empty and is dropped.
    expr.drop()
    return true
  }

  private fun isElvisCall(): Boolean = builder.lookAhead(1) === JSTokenTypes.LPAR

  /** The name of a property access after its dot. */
  protected open fun parseNameAfterDot() {
    // A name or a private `#name`; anything else is reported without being consumed.
    if (parser.isIdentifierName(builder.tokenType) || builder.tokenType === JSTokenTypes.PRIVATE_IDENTIFIER) {
      parser.advanceAsIdentifier()
    }
    else {
      parser.error("javascript.parser.message.expected.name")
    }
  }

  /** Dialect-specific suffixes of a member expression; the marker may be finished and replaced. */
  protected open fun parseDialectSpecificMemberExpressionPart(markerRef: Ref<PsiBuilder.Marker>, isInExtendsOrImplementsList: Boolean): Boolean =
    false

  private fun parseIndexedAccessTail() {
    // Passes `[`; a missing `]` is reported and the caller still closes the access element.
    builder.advanceLexer()
    parseExpectedExpression()
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
  }

  private fun parseNewExpression() {
    val marker = builder.mark()
    builder.advanceLexer()
    // `new.target`: a meta property, with no callee or arguments.
    if (builder.tokenType === JSTokenTypes.DOT) {
      builder.advanceLexer()
      if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
      marker.done(JSElementTypes.META_PROPERTY)
      return
    }
    // `new new A()()`: the inner new expression takes `A()` as its callee and arguments, and the
    // second `()` belongs to the outer one.
    if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
      val inner = builder.mark()
      parseNewExpression()
      inner.drop()
    }
    else if (!parseMemberExpression(false)) {
      parser.error("javascript.parser.message.expected.expression")
    }
    // The argument list is optional, so `new A` is still a new expression.
    if (builder.tokenType === JSTokenTypes.LPAR) parseArgumentList()
    marker.done(newExpressionElementType)
  }

  fun parseArgumentList() {
    val marker = builder.mark()
    // Passes `(`, which the caller has checked. A trailing comma is allowed: `f(a,)` stops at `)`
    // after the comma. A missing comma ends the list, and checkMatches reports the token that is
    // not `)`.
    builder.advanceLexer()
    var first = true
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (!first) {
        if (builder.tokenType !== JSTokenTypes.COMMA) break
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.RPAR) break
      }
      first = false
      // An argument that cannot start is skipped up to the closing parenthesis as one error
      // element; at end of input nothing is skipped and the loop ends.
      if (!parseArgument()) {
        skipToClosingParenthesis("javascript.parser.message.expected.expression")
        break
      }
    }
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    marker.done(JSElementTypes.ARGUMENT_LIST)
  }

  /**
   * Wraps the tokens up to the `)` of the list in an error element; a statement end is not crossed,
   * so a missing `)` leaves the rest of the statement to the caller.
   */
  fun skipToClosingParenthesis(key: String) {
    // With a stop token or end of input at once there is nothing to wrap, so no empty error
    // element is made.
    if (builder.eof() || STOP_TOKENS.contains(builder.tokenType)) return
    val error = builder.mark()
    // Nested parentheses are counted, and stop tokens end the skip only at depth 0. For `f(* (x)
    // y)` the error covers `* (x) y`: depth goes to 1 at `(` and back to 0 at its `)`, and the
    // next `)` at depth 0 ends the skip and is left for the caller's check.
    var depth = 0
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (depth == 0 && (tokenType === JSTokenTypes.RPAR || STOP_TOKENS.contains(tokenType))) break
      if (tokenType === JSTokenTypes.LPAR) depth++ else if (tokenType === JSTokenTypes.RPAR) depth--
      builder.advanceLexer()
    }
    error.error(JavaScriptParserBundle.message(key))
  }

  private fun parseArgument(): Boolean =
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) parseSpreadExpression() else parseAssignmentExpression(true)

  protected fun parseSpreadExpression(): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    // The spread element is built even when its operand is missing, so the answer is true once
    // `...` is consumed.
    if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
    marker.done(JSElementTypes.SPREAD_EXPRESSION)
    return true
  }

  open fun parsePrimaryExpression(): Boolean {
    // The order of cases matters: `async function` is tested before names so that `async` does not
    // become a plain reference, and XML starts are tested before names too. Any other token
    // answers false with nothing consumed.
    val tokenType = builder.tokenType ?: return false
    when {
      tokenType === JSTokenTypes.THIS_KEYWORD -> parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
      tokenType === JSTokenTypes.SUPER_KEYWORD -> parser.buildTokenElement(JSElementTypes.SUPER_EXPRESSION)
      JavaScriptParser.LITERAL_TOKENS.contains(tokenType) -> parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
      tokenType === JSTokenTypes.LBRACKET -> parseArrayLiteralExpression()
      tokenType === JSTokenTypes.LBRACE -> parseObjectLiteralExpression()
      tokenType === JSTokenTypes.LPAR -> parseParenthesizedExpression()
      tokenType === JSTokenTypes.BACKQUOTE -> parseStringTemplate()
      tokenType === JSTokenTypes.FUNCTION_KEYWORD -> parser.functionParser.parseFunctionExpression()
      parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD &&
      !JavaScriptParserBase.hasLineTerminatorAfter(builder) -> parser.functionParser.parseFunctionExpression()
      tokenType === JSTokenTypes.DO_KEYWORD && builder.lookAhead(1) === JSTokenTypes.LBRACE -> parseDoExpression()
      tokenType === JSTokenTypes.COLON_COLON && !isECMAL4 -> {
        val marker = builder.mark()
        builder.advanceLexer()
        if (!parseMemberExpression(false)) parser.error("javascript.parser.message.expected.expression")
        marker.done(JSElementTypes.BIND_EXPRESSION)
      }
      JSXmlParser.isXmlStart(tokenType) -> parser.xmlParser.parseXmlLiteral()
      tokenType === JSTokenTypes.PRIVATE_IDENTIFIER || isIdentifierToken(tokenType) -> {
        val marker = builder.mark()
        parser.advanceAsIdentifier()
        marker.done(JSElementTypes.REFERENCE_EXPRESSION)
      }
      else -> return false
    }
    return true
  }

  private fun parseDoExpression() {
    val marker = builder.mark()
    builder.advanceLexer()
    parser.statementParser.parseBlock()
    marker.done(JSElementTypes.DO_EXPRESSION)
  }

  protected open fun parseParenthesizedExpression() {
    val marker = builder.mark()
    // Passes the current token, expected to be `(`, without checking it.
    builder.advanceLexer()
    parseExpectedExpression()
    parser.checkMatches(JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    marker.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
  }

  protected fun parseArrayLiteralExpression() {
    val marker = builder.mark()
    builder.advanceLexer()
    // Holes such as `[, a]` are consumed as bare commas with no element. After a missing comma
    // parsing goes on only when the next token can start an element, so `[a b]` gives `a`, an
    // error and `b`.
    while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
        continue
      }
      if (!parseArgument()) {
        parser.error("javascript.parser.message.expected.expression")
        // A failed element ends the literal; checkMatches then reports the missing `]`.
        break
      }
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        parser.error("javascript.parser.message.expected.comma")
        if (!canStartExpression(builder.tokenType)) break
      }
    }
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    marker.done(JSElementTypes.ARRAY_LITERAL_EXPRESSION)
  }

  protected fun parseObjectLiteralExpression() {
    val marker = builder.mark()
    builder.advanceLexer()
    var first = true
    // A trailing comma is allowed: `{a: 1,}` ends at `}` after the comma. A missing comma is
    // reported, and parsing goes on only when the next token can start a property.
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      if (!first) {
        if (builder.tokenType === JSTokenTypes.COMMA) {
          builder.advanceLexer()
        }
        else {
          parser.error("javascript.parser.message.expected.comma")
          if (!isPropertyStart(builder.tokenType)) break
        }
        if (builder.tokenType === JSTokenTypes.RBRACE) break
      }
      first = false
      if (!parseProperty()) {
        parser.error("javascript.parser.message.expected.property.name")
        // When the failing token is a comma the loop goes on, so `{a: 1,, b: 2}` reports the empty
        // slot and still parses `b: 2`.
        if (builder.tokenType !== JSTokenTypes.COMMA) break
      }
    }
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    marker.done(JSElementTypes.OBJECT_LITERAL_EXPRESSION)
  }

  protected fun isPropertyStart(tokenType: IElementType?): Boolean =
    isPropertyNameStart(tokenType) || tokenType === JSTokenTypes.DOT_DOT_DOT || tokenType === JSTokenTypes.MULT

  fun isPropertyNameStart(tokenType: IElementType?): Boolean =
    parser.isIdentifierName(tokenType) || tokenType === JSTokenTypes.STRING_LITERAL ||
    tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL || tokenType === JSTokenTypes.NUMERIC_LITERAL ||
    tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.PRIVATE_IDENTIFIER

  /** A property name: a name, a string or number, or a computed name in brackets. */
  fun parsePropertyName(): Boolean {
    val tokenType = builder.tokenType
    when {
      // A computed name such as `[key]` becomes a COMPUTED_NAME element; other names stay bare
      // tokens inside the caller's element.
      tokenType === JSTokenTypes.LBRACKET -> {
        val marker = builder.mark()
        builder.advanceLexer()
        parseExpectedExpression()
        parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
        marker.done(JSElementTypes.COMPUTED_NAME)
      }
      tokenType === JSTokenTypes.STRING_LITERAL || tokenType === JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL ||
      tokenType === JSTokenTypes.NUMERIC_LITERAL || tokenType === JSTokenTypes.PRIVATE_IDENTIFIER -> builder.advanceLexer()
      tokenType === JSTokenTypes.GET_KEYWORD || tokenType === JSTokenTypes.SET_KEYWORD -> {
        // a name, not the accessor keyword
        builder.remapCurrentToken(JSTokenTypes.IDENTIFIER)
        builder.advanceLexer()
      }
      parser.isIdentifierName(tokenType) -> parser.advanceAsIdentifier()
      else -> return false
    }
    return true
  }

  /** A method follows: a name then its parameters. */
  open fun isFunctionPropertyStart(builder: PsiBuilder): Boolean =
    isPropertyNameStart(builder.tokenType) && builder.tokenType !== JSTokenTypes.LBRACKET && builder.lookAhead(1) === JSTokenTypes.LPAR

  open fun getFunctionPropertyElementType(): IElementType = JSElementTypes.FUNCTION_PROPERTY

  /**
   * Whether the current token starts a method of an object literal or a class: a prefix keyword
   * (async, get, set) or a star followed by a name, or a name followed by its parameters.
   */
  fun isMethodStart(): Boolean {
    val tokenType = builder.tokenType
    // A star always starts a generator method. `get`, `set` or `async` is a prefix only when `*`
    // or a property name follows, so in `{get: 1}` the word is the property's name.
    if (tokenType === JSTokenTypes.MULT) return true
    if (isFunctionPropertyStart(builder)) return true
    if (tokenType === JSTokenTypes.LBRACKET) return isMethodAfterComputedName()
    val isPrefix = parser.isContextualKeyword(JSTokenTypes.GET_KEYWORD, "get") ||
                   parser.isContextualKeyword(JSTokenTypes.SET_KEYWORD, "set") ||
                   parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && !JavaScriptParserBase.hasLineTerminatorAfter(builder)
    if (!isPrefix) return false
    val next = builder.lookAhead(1)
    return next === JSTokenTypes.MULT || isPropertyNameStart(next)
  }

  private fun isMethodAfterComputedName(): Boolean {
    // Skips the bracketed name and reads the next token before rolling back, so nothing is
    // consumed: `[k]() {}` is a method and `[k]: 1` is not; in typed dialects `[k]<T>()` counts
    // too.
    val marker = builder.mark()
    val closed = skipBalanced()
    val next = builder.tokenType
    marker.rollbackTo()
    return closed && (next === JSTokenTypes.LPAR || next === JSTokenTypes.LT && hasTypeAnnotations())
  }

  /** The attribute list, prefixes and name of a method; answers whether it is async and whether a generator. */
  fun parseMethodHead(): Pair<Boolean, Boolean> {
    var isAsync = false
    var isGenerator = false
    // The attribute list holds only `async` when present and is empty otherwise. `async *gen()`
    // answers (true, true), and `get x()` answers (false, false) with the keyword consumed.
    val attributes = builder.mark()
    if (parser.isContextualKeyword(JSTokenTypes.ASYNC_KEYWORD, "async") && !JavaScriptParserBase.hasLineTerminatorAfter(builder) &&
        (builder.lookAhead(1) === JSTokenTypes.MULT || isPropertyNameStart(builder.lookAhead(1)))) {
      parser.advanceAsKeyword(JSTokenTypes.ASYNC_KEYWORD)
      isAsync = true
    }
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
    if (builder.tokenType === JSTokenTypes.MULT) {
      builder.advanceLexer()
      isGenerator = true
    }
    else if ((parser.isContextualKeyword(JSTokenTypes.GET_KEYWORD, "get") || parser.isContextualKeyword(JSTokenTypes.SET_KEYWORD, "set")) &&
             isPropertyNameStart(builder.lookAhead(1))) {
      // The keyword type is chosen by text or token type, so a `get` lexed as an identifier is
      // still built as GET_KEYWORD.
      parser.advanceAsKeyword(if (builder.tokenText == "get" || builder.tokenType === JSTokenTypes.GET_KEYWORD) JSTokenTypes.GET_KEYWORD else JSTokenTypes.SET_KEYWORD)
    }
    if (!parsePropertyName()) parser.error("javascript.parser.message.expected.property.name")
    return Pair(isAsync, isGenerator)
  }

  protected open fun parseProperty(): Boolean {
    val tokenType = builder.tokenType
    // A spread `...x` stands as a property of its own. A token that starts no property answers
    // false with nothing consumed.
    if (tokenType === JSTokenTypes.DOT_DOT_DOT) return parseSpreadExpression()
    if (!isPropertyStart(tokenType)) return false
    val marker = builder.mark()
    // A doc comment right before the property is bound into it.
    marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, null)
    if (isMethodStart()) {
      val (isAsync, isGenerator) = parseMethodHead()
      parser.functionParser.parseFunctionTail(isAsync, isGenerator, true)
      marker.done(getFunctionPropertyElementType())
      return true
    }
    // Shorthand `{a, b}` or `{a = 1}`: the name is a reference, there is no colon, and a default
    // after `=` is parsed into the same property.
    if (isIdentifierToken(tokenType) && builder.lookAhead(1).let { it === JSTokenTypes.COMMA || it === JSTokenTypes.RBRACE || it === JSTokenTypes.EQ }) {
      val reference = builder.mark()
      parser.advanceAsIdentifier()
      reference.done(JSElementTypes.REFERENCE_EXPRESSION)
      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      }
      marker.done(JSElementTypes.PROPERTY)
      return true
    }
    // `name: value`. When the colon is missing the property is closed with its name alone.
    parsePropertyName()
    if (parser.checkMatches(JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
      if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
    }
    marker.done(JSElementTypes.PROPERTY)
    return true
  }

  /** A template literal: quotes around text parts and `${expression}` parts. */
  fun parseStringTemplate() {
    val marker = builder.mark()
    // Passes the opening backquote. Text parts are skipped, and each `${` part holds one
    // expression. A missing `}` is reported and tokens are skipped up to the next `}`, backquote
    // or text part, a `}` found there being consumed. At end of input or on any other token the
    // literal is closed with a missing-backquote error.
    builder.advanceLexer()
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.BACKQUOTE) {
        builder.advanceLexer()
        marker.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
        return
      }
      if (tokenType === JSTokenTypes.DOLLAR) {
        builder.advanceLexer()
        if (parser.checkMatches(JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
          parseExpectedExpression()
          if (builder.tokenType === JSTokenTypes.RBRACE) {
            builder.advanceLexer()
          }
          else {
            parser.error("javascript.parser.message.expected.rbrace")
            while (!builder.eof() && builder.tokenType !== JSTokenTypes.RBRACE && builder.tokenType !== JSTokenTypes.BACKQUOTE &&
                   builder.tokenType !== JSTokenTypes.STRING_TEMPLATE_PART) {
              builder.advanceLexer()
            }
            if (builder.tokenType === JSTokenTypes.RBRACE) builder.advanceLexer()
          }
        }
        continue
      }
      if (tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
        builder.advanceLexer()
        continue
      }
      break
    }
    parser.error("javascript.parser.message.expected.backquote")
    marker.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
  }

  /**
   * An object or array pattern: `{a, b: c = 1, ...rest}` or `[a, , [b], ...rest]`. Binding
   * patterns declare variables; assignment patterns assign to existing references.
   */
  fun parseDestructuringPattern(kind: PatternKind, strict: Boolean = false): Boolean {
    // With strict, any mismatch answers false without an error, for callers that try a pattern and
    // roll back; otherwise problems are reported and the pattern element is still built.
    return when (builder.tokenType) {
      JSTokenTypes.LBRACE -> parseObjectPattern(kind, strict)
      JSTokenTypes.LBRACKET -> parseArrayPattern(kind, strict)
      else -> false
    }
  }

  private fun parseObjectPattern(kind: PatternKind, strict: Boolean): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    var first = true
    while (builder.tokenType !== JSTokenTypes.RBRACE && !builder.eof()) {
      if (!first) {
        if (builder.tokenType !== JSTokenTypes.COMMA) {
          // Strict failures drop the marker but leave the tokens consumed, so a strict caller has
          // to roll back to a mark of its own, as tryParseDestructuringAssignment does.
          if (strict) return fail(marker)
          parser.error("javascript.parser.message.expected.comma.or.rbrace")
          break
        }
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.RBRACE) break
      }
      first = false
      if (!parsePatternProperty(kind, strict)) {
        if (strict) return fail(marker)
        parser.error("javascript.parser.message.expected.property.name")
        break
      }
    }
    if (builder.tokenType !== JSTokenTypes.RBRACE && strict) return fail(marker)
    parser.checkMatches(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    marker.done(JSElementTypes.DESTRUCTURING_OBJECT)
    return true
  }

  private fun fail(marker: PsiBuilder.Marker): Boolean {
    marker.drop()
    return false
  }

  private fun parsePatternProperty(kind: PatternKind, strict: Boolean): Boolean {
    val tokenType = builder.tokenType
    val marker = builder.mark()
    // `...rest` takes a target with no default.
    if (tokenType === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
      if (!parsePatternTarget(kind, strict, false)) return fail(marker)
      marker.done(JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY)
      return true
    }
    // `{a}` or `{a = 1}`: a name not followed by a colon is both key and target.
    if (isIdentifierToken(tokenType) && builder.lookAhead(1) !== JSTokenTypes.COLON) {
      if (!parsePatternTarget(kind, strict, true)) return fail(marker)
      marker.done(JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY)
      return true
    }
    if (!isPropertyNameStart(tokenType) || !parsePropertyName()) return fail(marker)
    // Outside strict mode a key with no colon, such as `{'k'}`, becomes a property holding the key
    // alone.
    if (builder.tokenType !== JSTokenTypes.COLON) {
      if (strict) return fail(marker)
      parser.error("javascript.parser.message.expected.colon")
      marker.done(JSElementTypes.DESTRUCTURING_PROPERTY)
      return true
    }
    builder.advanceLexer()
    if (!parsePatternTarget(kind, strict, true)) {
      if (strict) return fail(marker)
      parser.error("javascript.parser.message.expected.identifier")
    }
    marker.done(JSElementTypes.DESTRUCTURING_PROPERTY)
    return true
  }

  private fun parseArrayPattern(kind: PatternKind, strict: Boolean): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      if (builder.tokenType === JSTokenTypes.COMMA) {
        // Each hole in `[, b]` becomes a zero-width EMPTY_EXPRESSION element before its comma is
        // passed.
        builder.mark().done(JSElementTypes.EMPTY_EXPRESSION)
        builder.advanceLexer()
        continue
      }
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
        val rest = builder.mark()
        builder.advanceLexer()
        // A rest with no target fails the whole pattern, strict or not.
        if (!parsePatternTarget(kind, strict, false)) {
          rest.drop()
          return fail(marker)
        }
        rest.done(JSElementTypes.DESTRUCTURING_ARRAY_REST)
      }
      else if (!parsePatternTarget(kind, strict, true)) {
        if (strict) return fail(marker)
        parser.error("javascript.parser.message.expected.identifier")
        break
      }
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        if (strict) return fail(marker)
        parser.error("javascript.parser.message.expected.comma.or.rbracket")
        break
      }
    }
    if (builder.tokenType !== JSTokenTypes.RBRACKET && strict) return fail(marker)
    parser.checkMatches(JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    marker.done(JSElementTypes.DESTRUCTURING_ARRAY)
    return true
  }

  /** One name of a pattern, a nested pattern, or (for assignments) any reference, with an optional default. */
  private fun parsePatternTarget(kind: PatternKind, strict: Boolean, allowDefault: Boolean): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      // a nested pattern is a destructuring element of its own, with its default as initializer
      val element = builder.mark()
      if (!parseDestructuringPattern(kind, strict)) return fail(element)
      if (allowDefault && builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      }
      element.done(JSElementTypes.DESTRUCTURING_ELEMENT)
      return true
    }
    // In binding patterns a target must be a plain name, built as the statement parser's variable
    // element type, which is ACTIONSCRIPT_VARIABLE in the ActionScript parser.
    if (kind == PatternKind.BINDING) {
      if (!isIdentifierToken(tokenType)) return false
      val variable = builder.mark()
      parser.advanceAsIdentifier()
      if (allowDefault && builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      }
      variable.done(parser.statementParser.variableElementType)
      return true
    }
    // In assignment patterns any member expression is parsed, but only a reference or indexed
    // access starting here is wrapped as DEFINITION_EXPRESSION, the same test as in
    // parseAssignmentExpression; otherwise strict answers false and non-strict keeps the
    // expression unwrapped. In `[a.b = 1] = x` the target `a.b` is a definition, and with its
    // default it becomes an assignment expression.
    val withDefault = builder.mark()
    val definition = builder.mark()
    val start = builder.currentOffset
    if (!parseMemberExpression(false)) {
      definition.drop()
      withDefault.drop()
      return false
    }
    val target = builder.latestDoneMarker
    if (target == null || target.startOffset != start || !DEFINITION_TARGETS.contains(target.tokenType)) {
      definition.drop()
      withDefault.drop()
      return !strict
    }
    definition.done(JSElementTypes.DEFINITION_EXPRESSION)
    if (allowDefault && builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      if (!parseAssignmentExpression(true)) parser.error("javascript.parser.message.expected.expression")
      withDefault.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
    }
    else {
      withDefault.drop()
    }
    return true
  }

  /** The body of a JSX or E4X embedded expression: `{expression}`, `{...spread}` or `{}`. */
  fun parseScriptExpression() {
    val root = builder.mark()
    // The opening brace is optional, so the fragment may be the bare expression; `{}` gives an
    // empty embedded expression, and a missing closing brace is reported.
    if (builder.tokenType === JSTokenTypes.XML_LBRACE || builder.tokenType === JSTokenTypes.LBRACE) builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      parseSpreadExpression()
    }
    else if (builder.tokenType !== JSTokenTypes.XML_RBRACE && !builder.eof()) {
      parseExpectedExpression()
    }
    if (builder.tokenType === JSTokenTypes.XML_RBRACE || builder.tokenType === JSTokenTypes.RBRACE) {
      builder.advanceLexer()
    }
    else {
      parser.error("javascript.parser.message.expected.rbrace")
    }
    // Every token left before end of input becomes an error element of its own, so the root covers
    // the whole fragment.
    while (!builder.eof()) {
      val error = builder.mark()
      builder.advanceLexer()
      error.error(JavaScriptParserBundle.message("javascript.parser.message.unexpected.token"))
    }
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /** A type inside an embedded type context (JSX tag type arguments); plain JavaScript has none. */
  open fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()
    // Plain JavaScript accepts no type here: the error is reported and all the rest of the input
    // is consumed.
    parser.error("javascript.parser.message.expected.type")
    while (!builder.eof()) builder.advanceLexer()
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /** A reference list separator counts as a call when a parenthesis follows. */
  open fun isParenAfterReferenceSeparator(tokenType: IElementType?): Boolean = tokenType === JSTokenTypes.LPAR

  fun canStartExpression(tokenType: IElementType?): Boolean {
    // A guard for yield, await and array literal recovery; null, at end of input, never starts an
    // expression.
    if (tokenType == null) return false
    return isIdentifierToken(tokenType) || JavaScriptParser.LITERAL_TOKENS.contains(tokenType) ||
           JavaScriptParser.PREFIX_OPERATIONS.contains(tokenType) || EXPRESSION_START_TOKENS.contains(tokenType) ||
           JSXmlParser.isXmlStart(tokenType)
  }

  companion object {
    /**
     * Tokens at which skipToClosingParenthesis stops when not inside nested parentheses.
     */
    private val STOP_TOKENS: TokenSet = TokenSet.create(JSTokenTypes.SEMICOLON, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE)

    /**
     * Left sides wrapped as DEFINITION_EXPRESSION, both in assignments and in assignment patterns.
     */
    private val DEFINITION_TARGETS: TokenSet =
      TokenSet.create(JSElementTypes.REFERENCE_EXPRESSION, JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)

    private val EXPRESSION_START_TOKENS: TokenSet = TokenSet.create(
      JSTokenTypes.THIS_KEYWORD, JSTokenTypes.SUPER_KEYWORD, JSTokenTypes.LBRACKET, JSTokenTypes.LBRACE, JSTokenTypes.LPAR,
      JSTokenTypes.BACKQUOTE, JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.CLASS_KEYWORD, JSTokenTypes.NEW_KEYWORD,
      JSTokenTypes.PRIVATE_IDENTIFIER, JSTokenTypes.LT, JSTokenTypes.IMPORT_KEYWORD, JSTokenTypes.AT,
      JSTokenTypes.DOT_DOT_DOT)

    /**
     * Spellings that gtSequence builds from adjacent tokens; the longest has four characters,
     * matching its limit.
     */
    private val GT_OPERATORS: Map<String, IElementType> = mapOf(
      ">" to JSTokenTypes.GT, ">>" to JSTokenTypes.GTGT, ">>>" to JSTokenTypes.GTGTGT, ">=" to JSTokenTypes.GE,
      ">>=" to JSTokenTypes.GTGTEQ, ">>>=" to JSTokenTypes.GTGTGTEQ)
  }
}
