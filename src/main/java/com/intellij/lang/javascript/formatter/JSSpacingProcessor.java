/*
 * Computes the Spacing between two adjacent nodes of JavaScript and TypeScript code from the
 * common options and the JavaScript options. An instance serves one pair of nodes: the constructor
 * fixes the parent whose type decides the rules, and getResult runs an ordered chain of checks and
 * returns the first answer. The chain covers line comments, doc comments, parse errors and JSX
 * markup, then template literals, comments, statement and member lists, semicolons and commas, and
 * then the brace, parenthesis, bracket, operator and keyword groups. Each group returns null when
 * the pair is not its concern, so the order in getResult decides which rule wins when several
 * could match. The helpers at the end build the Spacing values and walk the tree around the pair.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSKeywordElementType;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The spacing between two adjacent nodes of a JavaScript block by the spacing, brace and blank line options; null
 * where the formatter keeps the whitespace as it is.
 */
final class JSSpacingProcessor {
  /**
   * Import statements of either language; blankLinesBetween uses it to find where an import group
   * ends.
   */
  private static final TokenSet IMPORTS = TokenSet.create(JSElementTypes.IMPORT_DECLARATION, JSElementTypes.IMPORT_STATEMENT,
                                                          TypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT);
  /**
   * Statements whose brace and parentheses spacing each has its own option; statement kinds not
   * matched in the option methods, such as `with`, fall back to a default.
   */
  private static final TokenSet CONTROL_STATEMENTS = TokenSet.create(
    JSElementTypes.IF_STATEMENT, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT, JSElementTypes.WHILE_STATEMENT,
    JSElementTypes.DOWHILE_STATEMENT, JSElementTypes.SWITCH_STATEMENT, JSElementTypes.CATCH_BLOCK, JSElementTypes.WITH_STATEMENT,
    JSElementTypes.TRY_STATEMENT);
  /**
   * Parents in which a colon starts a type annotation, spaced by the type colon options rather
   * than the property colon ones.
   */
  private static final TokenSet TYPE_COLON_OWNERS = TokenSet.orSet(
    JSExtendedLanguagesTokenSetProvider.VARIABLES, JSElementTypes.FUNCTIONS, BasicTypeScriptElementTypes.ES6_CLASS_FIELDS,
    TokenSet.create(TypeScriptElementTypes.PROPERTY_SIGNATURE, TypeScriptElementTypes.INDEX_SIGNATURE, JSElementTypes.CALL_SIGNATURE,
                    JSElementTypes.FUNCTION_SIGNATURE, TypeScriptElementTypes.FUNCTION_TYPE, TypeScriptElementTypes.TUPLE_MEMBER_ELEMENT,
                    TypeScriptElementTypes.MAPPED_TYPE, JSElementTypes.DESTRUCTURING_PARAMETER));
  /**
   * Keywords that keywordSpacing does not force a space after, since they can be followed by
   * punctuation directly, as in `this.a` or `super[x]`.
   */
  private static final TokenSet NO_SPACE_AFTER_KEYWORD = TokenSet.create(
    JSTokenTypes.THIS_KEYWORD, JSTokenTypes.SUPER_KEYWORD, JSTokenTypes.NULL_KEYWORD, JSTokenTypes.TRUE_KEYWORD,
    JSTokenTypes.FALSE_KEYWORD, JSTokenTypes.UNDEFINED_KEYWORD, JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD);

  /**
   * The node whose element type most rules test; see the constructor for how it is chosen.
   */
  private final ASTNode myParent;
  private final IElementType myParentType;
  private final ASTNode myNode1;
  private final ASTNode myNode2;
  private final IElementType myType1;
  private final IElementType myType2;
  /**
   * The options shared by all languages; mySettings and myJSSettings are read together, as some
   * rules pick between them.
   */
  private final CommonCodeStyleSettings mySettings;
  private final JSCodeStyleSettings myJSSettings;

  /**
   * Takes the two adjacent nodes and the parent of their formatting block; no field is changed
   * after construction.
   */
  JSSpacingProcessor(@NotNull ASTNode parent, @NotNull ASTNode node1, @NotNull ASTNode node2,
                     @NotNull CommonCodeStyleSettings settings, @NotNull JSCodeStyleSettings jsSettings) {
    // blocks of a call chain or a composite block may pair nodes of different parents: the nearer parent decides
    ASTNode commonParent = node2.getTreeParent() == node1.getTreeParent() ? node2.getTreeParent() : null;
    // Example: for two children of one call expression, myParent is that call even if the block
    // passed a wider parent; when the nodes have different tree parents, the passed parent is
    // kept.
    myParent = commonParent != null ? commonParent : parent;
    myParentType = myParent.getElementType();
    myNode1 = node1;
    myNode2 = node2;
    myType1 = node1.getElementType();
    myType2 = node2.getElementType();
    mySettings = settings;
    myJSSettings = jsSettings;
  }

  /**
   * The separator rules below the early checks come before the group methods, so `;` and `,` never
   * reach the brace or operator rules; a null from the last group reaches the caller.
   */
  @Nullable Spacing getResult() {
    // A line comment runs to the end of its line, so anything after it must start on a new line
    // whatever the other options say; this check comes before every other one.
    if (endsWithLineComment(myNode1)) return lineFeeds(0);
    // inside a doc comment, and around code the parser could not read, the whitespace stays
    if (isInside(JSElementTypes.DOC_COMMENT) || hasErrorBetween() || isInJsxMarkup()) return null;
    // Every pair inside a template string or template literal type is handled by templateSpacing,
    // so no operator or brace rule touches the text of the literal.
    if (myParentType == JSElementTypes.STRING_TEMPLATE_EXPRESSION || myParentType == TypeScriptElementTypes.TEMPLATE_LITERAL_TYPE) {
      return templateSpacing();
    }
    // The answer of commentSpacing is returned even when null, so a pair with a comment never
    // reaches the rules below.
    if (JSElementTypes.COMMENTS.contains(myType1) || JSElementTypes.COMMENTS.contains(myType2)) return commentSpacing();
    // statementSpacing returns null for a `;` or `,` that follows, which then falls through to the
    // separator rules.
    if (isStatementContainer()) {
      Spacing spacing = statementSpacing();
      if (spacing != null) return spacing;
    }
    // A semicolon always stays on the line of the code it ends.
    if (myType2 == JSTokenTypes.SEMICOLON) return noLineBreaks(mySettings.SPACE_BEFORE_SEMICOLON);
    // Inside a for header a space follows each semicolon except before the closing parenthesis, so
    // `for (i = 0; i < n;)` keeps `;)` tight.
    if (myType1 == JSTokenTypes.SEMICOLON && myParentType == JSElementTypes.FOR_STATEMENT) return space(myType2 != JSTokenTypes.RPAR);
    if (myType2 == JSTokenTypes.COMMA) return space(mySettings.SPACE_BEFORE_COMMA);
    // No space between a comma and a closing bracket, as in `[a, b,]`.
    if (myType1 == JSTokenTypes.COMMA) return isCloser(myType2) ? space(false) : space(mySettings.SPACE_AFTER_COMMA);

    // The groups are tried in order and the first non-null answer is kept.
    Spacing spacing = braceSpacing();
    if (spacing == null) spacing = parenthesesSpacing();
    if (spacing == null) spacing = bracketSpacing();
    if (spacing == null) spacing = operatorSpacing();
    if (spacing == null) spacing = keywordSpacing();
    return spacing;
  }

  // --- statements and blank lines ---

  private boolean isStatementContainer() {
    // True for pairs in a list of statements or members: a file, embedded content, a block, the
    // statements of a case clause, the body of a switch or module after its `{`, and a class
    // member list. For a case clause isAfterColon requires node2 to come after the colon, so the
    // label `case x:` itself is left to the colon rules.
    return myParentType instanceof JSFileElementType || myParent.getPsi() instanceof JSFile ||
           JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS.contains(myParentType) ||
           JSElementTypes.BLOCK_STATEMENTS.contains(myParentType) ||
           JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(myParentType) && isAfterColon(myNode2) ||
           (myParentType == JSElementTypes.SWITCH_STATEMENT || JSExtendedLanguagesTokenSetProvider.MODULES.contains(myParentType)) &&
           (myType1 == JSTokenTypes.LBRACE || hasLBraceBefore(myNode1)) ||
           isMemberList();
  }

  /** The members of a class, interface or module body between its braces. */
  private boolean isMemberList() {
    // Enums are left out, so their members are spaced by the separator and brace rules; an object
    // type counts only as the body of an interface.
    boolean members = JSExtendedLanguagesTokenSetProvider.CLASSES.contains(myParentType) && myParentType != JSElementTypes.TYPESCRIPT_ENUM ||
                      JSElementTypes.CLASS_EXPRESSIONS.contains(myParentType) || myParentType == JSElementTypes.STATIC_BLOCK ||
                      myParentType == TypeScriptElementTypes.OBJECT_TYPE && isInterfaceBody(myParent);
    // Requiring node1 to be the `{` or to follow one keeps the class header, before its brace, out
    // of the member list.
    return members && (myType1 == JSTokenTypes.LBRACE || hasLBraceBefore(myNode1));
  }

  private @Nullable Spacing statementSpacing() {
    boolean lbrace = myType1 == JSTokenTypes.LBRACE;
    boolean rbrace = myType2 == JSTokenTypes.RBRACE;
    // An empty body `{}` gets no space.
    if (lbrace && rbrace) return space(false);
    // the block a conditional compilation constant guards, `CONFIG::debug {`
    if (JSElementTypesImpl.ATTRIBUTE_LISTS.contains(myType1) && myType2 == JSTokenTypes.LBRACE) return braceOnLine(true, mySettings.BRACE_STYLE);
    // Null lets getResult apply the semicolon and comma rules instead of a line break.
    if (myType2 == JSTokenTypes.SEMICOLON || myType2 == JSTokenTypes.COMMA) return null;
    // A block after a case label stays on the label's line after one space, as in `case 1: {`.
    if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(myParentType) && myType1 == JSTokenTypes.COLON &&
        JSElementTypes.BLOCK_STATEMENTS.contains(myType2)) {
      return space(true);
    }
    // A block written on one line stays so when KEEP_SIMPLE_BLOCKS_IN_ONE_LINE is set, or for a
    // function body when KEEP_SIMPLE_METHODS_IN_ONE_LINE is; every pair in it, the braces
    // included, then gets a space.
    if (JSElementTypes.BLOCK_STATEMENTS.contains(myParentType) && isSimpleBlockKeptInOneLine()) return space(true);
    // Next to a brace the statement goes on its own line with no required blank line.
    if (lbrace || rbrace) return lineFeeds(0);
    // Otherwise one line break plus the blank lines blankLinesBetween asks for; a function next to
    // a statement gives lineFeeds(1) with the default of 1, so at least two line feeds.
    return lineFeeds(blankLinesBetween(myNode1, myNode2));
  }

  private boolean isSimpleBlockKeptInOneLine() {
    // Any newline in the block's text, even one inside a comment or string, rules out keeping it
    // on one line.
    if (myParent.textContains('\n')) return false;
    ASTNode owner = myParent.getTreeParent();
    boolean functionBody = owner != null && JSElementTypes.FUNCTIONS.contains(owner.getElementType());
    return mySettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE || functionBody && mySettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE;
  }

  /**
   * Checked in order, first match wins: the end of an import group, then member lists, then
   * classes, then functions. A class next to a function thus gets BLANK_LINES_AROUND_CLASS; any
   * other pair needs 0, though lineFeeds still keeps up to KEEP_BLANK_LINES_IN_CODE existing blank
   * lines.
   */
  private int blankLinesBetween(@NotNull ASTNode node1, @NotNull ASTNode node2) {
    if (IMPORTS.contains(node1.getElementType()) && !IMPORTS.contains(node2.getElementType())) return mySettings.BLANK_LINES_AFTER_IMPORTS;
    if (isMemberList()) {
      // An object type gets here only as an interface body, since isMemberList accepts it only
      // then.
      boolean inInterface = myParentType == TypeScriptElementTypes.OBJECT_TYPE || myParentType == JSElementTypes.TYPESCRIPT_INTERFACE;
      if (isFunction(node1) || isFunction(node2)) {
        return inInterface ? mySettings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE : mySettings.BLANK_LINES_AROUND_METHOD;
      }
      return inInterface ? mySettings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE : mySettings.BLANK_LINES_AROUND_FIELD;
    }
    if (isClass(node1) || isClass(node2)) return mySettings.BLANK_LINES_AROUND_CLASS;
    if (isFunction(node1) || isFunction(node2)) return myJSSettings.BLANK_LINES_AROUND_FUNCTION;
    return 0;
  }

  private @Nullable Spacing commentSpacing() {
    // A comment on the same line as the code before it stays where it is.
    if (JSElementTypes.COMMENTS.contains(myType2) && JSFormatterUtil.isSameLineComment(myNode2)) return null;
    // Outside statement lists, or when no line break separates the pair, the whitespace is kept as
    // written.
    if (!isStatementContainer() || !hasLineBreakBetween()) return null;
    // After a comment the next node starts on the next line with no required blank line.
    if (JSElementTypes.COMMENTS.contains(myType1)) return lineFeeds(0);
    // The blank lines before a comment are those owed to the first real node after the run of
    // comments. Example: `foo();`, then a line comment, then a function: blankLinesBetween gives
    // BLANK_LINES_AROUND_FUNCTION, 1 by default, so the blank line goes above the comment and the
    // comment stays with the function.
    ASTNode next = myNode2;
    while (next != null && (JSElementTypes.COMMENTS.contains(next.getElementType()) || FormatterUtil.containsWhiteSpacesOnly(next))) {
      next = next.getTreeNext();
    }
    // Before a closing brace or at the end of the list, and after an opening brace, no blank line
    // is required.
    boolean closing = next == null || next.getElementType() == JSTokenTypes.RBRACE;
    return lineFeeds(closing || myType1 == JSTokenTypes.LBRACE ? 0 : blankLinesBetween(myNode1, next));
  }

  private @NotNull Spacing templateSpacing() {
    // Only the pairs just inside `${` and `}` of a non-empty interpolation can get a space; `${}`
    // and every other pair get none, and any line break between them is removed.
    boolean inInterpolation = myType1 == JSTokenTypes.LBRACE && myType2 != JSTokenTypes.RBRACE ||
                              myType2 == JSTokenTypes.RBRACE && myType1 != JSTokenTypes.LBRACE;
    int spaces = inInterpolation && myJSSettings.SPACES_WITHIN_INTERPOLATION_EXPRESSIONS ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  // --- braces ---

  private @Nullable Spacing braceSpacing() {
    boolean blockAfter = JSElementTypes.BLOCK_STATEMENTS.contains(myType2);
    // The body of a function; a body after `=>` is left to the arrow rule in operatorSpacing.
    if (JSElementTypes.FUNCTIONS.contains(myParentType) && blockAfter && myType1 != JSTokenTypes.EQGT) {
      // Function expressions take FUNCTION_EXPRESSION_BRACE_STYLE, other functions the common
      // METHOD_BRACE_STYLE.
      boolean expression = JSElementTypes.FUNCTION_EXPRESSIONS.contains(myParentType);
      return braceOnLine(mySettings.SPACE_BEFORE_METHOD_LBRACE,
                         expression ? myJSSettings.FUNCTION_EXPRESSION_BRACE_STYLE : mySettings.METHOD_BRACE_STYLE);
    }
    // The body of a control statement; for a switch the `{` token itself is matched.
    if (CONTROL_STATEMENTS.contains(myParentType) && (blockAfter || myType2 == JSTokenTypes.LBRACE && myParentType == JSElementTypes.SWITCH_STATEMENT)) {
      return braceOnLine(spaceBeforeStatementBrace(), mySettings.BRACE_STYLE);
    }
    // The opening brace of a class, class expression or module, and the object type that forms an
    // interface body, all follow CLASS_BRACE_STYLE.
    if (myType2 == JSTokenTypes.LBRACE && (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(myParentType) ||
                                           JSElementTypes.CLASS_EXPRESSIONS.contains(myParentType) ||
                                           JSExtendedLanguagesTokenSetProvider.MODULES.contains(myParentType)) ||
        myType2 == TypeScriptElementTypes.OBJECT_TYPE && myParentType == JSElementTypes.TYPESCRIPT_INTERFACE) {
      return braceOnLine(myJSSettings.SPACE_BEFORE_CLASS_LBRACE, mySettings.CLASS_BRACE_STYLE);
    }
    // The inner sides of a pair of braces, checked by parent type.
    if (myType1 == JSTokenTypes.LBRACE || myType2 == JSTokenTypes.RBRACE) {
      boolean empty = myType1 == JSTokenTypes.LBRACE && myType2 == JSTokenTypes.RBRACE;
      if (myParentType == JSElementTypes.OBJECT_LITERAL_EXPRESSION || myParentType == JSElementTypes.DESTRUCTURING_OBJECT) {
        // With WRAP_ALWAYS a non-empty object literal gets a line break inside each brace, so `{a:
        // 1}` becomes `{`, then `a: 1`, then `}` on separate lines.
        if (!empty && myJSSettings.OBJECT_LITERAL_WRAP == CommonCodeStyleSettings.WRAP_ALWAYS) return lineFeeds(0);
        return space(!empty && myJSSettings.SPACES_WITHIN_OBJECT_LITERAL_BRACES);
      }
      if (myParentType == JSElementTypes.NAMED_IMPORTS || myParentType == JSElementTypes.EXPORT_DECLARATION) {
        return space(!empty && myJSSettings.SPACES_WITHIN_IMPORTS);
      }
      if (myParentType == TypeScriptElementTypes.OBJECT_TYPE || myParentType == TypeScriptElementTypes.MAPPED_TYPE) {
        return space(!empty && myJSSettings.SPACES_WITHIN_OBJECT_TYPE_BRACES);
      }
      // Any other braces get one space inside, none when empty.
      return space(!empty);
    }
    // The four keywords that can follow a block share keywordAfterBlock, each with its own
    // new-line and space options.
    if (myType2 == JSTokenTypes.ELSE_KEYWORD) {
      return keywordAfterBlock(mySettings.ELSE_ON_NEW_LINE, mySettings.SPACE_BEFORE_ELSE_KEYWORD);
    }
    if (myType2 == JSTokenTypes.WHILE_KEYWORD && myParentType == JSElementTypes.DOWHILE_STATEMENT) {
      return keywordAfterBlock(mySettings.WHILE_ON_NEW_LINE, mySettings.SPACE_BEFORE_WHILE_KEYWORD);
    }
    if (myType2 == JSElementTypes.CATCH_BLOCK) {
      return keywordAfterBlock(mySettings.CATCH_ON_NEW_LINE, mySettings.SPACE_BEFORE_CATCH_KEYWORD);
    }
    if (myType2 == JSTokenTypes.FINALLY_KEYWORD) {
      return keywordAfterBlock(mySettings.FINALLY_ON_NEW_LINE, mySettings.SPACE_BEFORE_FINALLY_KEYWORD);
    }
    // After `else`, as in `else if`, one space.
    if (CONTROL_STATEMENTS.contains(myParentType) && myType1 == JSTokenTypes.ELSE_KEYWORD) return space(true);
    // After the `)` of a condition, a statement that is not a block follows after one space, as in
    // `if (a) b();`.
    if (CONTROL_STATEMENTS.contains(myParentType) && myType1 == JSTokenTypes.RPAR && !JSElementTypes.COMMENTS.contains(myType2)) {
      return space(true);
    }
    return null;
  }

  private boolean spaceBeforeStatementBrace() {
    // `else {` and `finally {` are matched by the keyword before the brace; otherwise the
    // statement type chooses, and a statement with no option of its own gets a space.
    if (myType1 == JSTokenTypes.ELSE_KEYWORD) return mySettings.SPACE_BEFORE_ELSE_LBRACE;
    if (myType1 == JSTokenTypes.FINALLY_KEYWORD) return mySettings.SPACE_BEFORE_FINALLY_LBRACE;
    if (myParentType == JSElementTypes.IF_STATEMENT) return mySettings.SPACE_BEFORE_IF_LBRACE;
    if (myParentType == JSElementTypes.FOR_STATEMENT || myParentType == JSElementTypes.FOR_IN_STATEMENT) return mySettings.SPACE_BEFORE_FOR_LBRACE;
    if (myParentType == JSElementTypes.WHILE_STATEMENT) return mySettings.SPACE_BEFORE_WHILE_LBRACE;
    if (myParentType == JSElementTypes.DOWHILE_STATEMENT) return mySettings.SPACE_BEFORE_DO_LBRACE;
    if (myParentType == JSElementTypes.SWITCH_STATEMENT) return mySettings.SPACE_BEFORE_SWITCH_LBRACE;
    if (myParentType == JSElementTypes.TRY_STATEMENT) return mySettings.SPACE_BEFORE_TRY_LBRACE;
    if (myParentType == JSElementTypes.CATCH_BLOCK) return mySettings.SPACE_BEFORE_CATCH_LBRACE;
    return true;
  }

  /** Before an opening brace: on the same line after a space, or on the next line, as the brace style says. */
  private @NotNull Spacing braceOnLine(boolean spaceBefore, int braceStyle) {
    // NEXT_LINE_IF_WRAPPED moves the brace down only when the header before it already spans
    // lines. Both results keep no line breaks beyond those they set, so a brace written on its own
    // line is pulled up when the style says same line.
    boolean nextLine = braceStyle == CommonCodeStyleSettings.NEXT_LINE || braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED ||
                       braceStyle == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2 ||
                       braceStyle == CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED && headerIsWrapped();
    if (nextLine) return Spacing.createSpacing(0, 0, 1, false, 0);
    int spaces = spaceBefore ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  private boolean headerIsWrapped() {
    // Example: a parent starting at offset 100 and node1 ending at 130 gives 30, so the first 30
    // characters, the header up to the brace, are searched for a newline; Math.max keeps a node1
    // that ends before the parent starts from giving a negative index to substring.
    int end = myNode1.getTextRange().getEndOffset() - myParent.getTextRange().getStartOffset();
    return myParent.getText().substring(0, Math.max(0, end)).indexOf('\n') >= 0;
  }

  /** else, while, catch and finally: after a block on the same line or the next as the option says; after a statement, on the next. */
  private @NotNull Spacing keywordAfterBlock(boolean onNewLine, boolean spaceBefore) {
    // After a statement that is not a block, as in `if (a) b(); else c();`, the keyword must start
    // a new line; only after a block or a catch block do the options choose.
    if (onNewLine || !JSElementTypes.BLOCK_STATEMENTS.contains(myType1) && myType1 != JSElementTypes.CATCH_BLOCK) return lineFeeds(0);
    int spaces = spaceBefore ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  // --- parentheses and brackets ---

  private @Nullable Spacing parenthesesSpacing() {
    // The parenthesis after `if`, `while` and the like stays on the keyword's line.
    if (myType2 == JSTokenTypes.LPAR && CONTROL_STATEMENTS.contains(myParentType)) {
      return noLineBreaks(spaceBeforeStatementParentheses());
    }
    // Inside the header parentheses of a control statement, each statement kind has its own
    // option.
    if ((myType1 == JSTokenTypes.LPAR || myType2 == JSTokenTypes.RPAR) && CONTROL_STATEMENTS.contains(myParentType)) {
      return space(spaceWithinStatementParentheses());
    }
    boolean within = myType1 == JSTokenTypes.LPAR || myType2 == JSTokenTypes.RPAR;
    boolean empty = myType1 == JSTokenTypes.LPAR && myType2 == JSTokenTypes.RPAR;
    if (within) {
      // Empty parentheses never get a space inside, whatever the option.
      if (JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS.contains(myParentType)) {
        return space(!empty && mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES);
      }
      if (BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(myParentType)) {
        return space(!empty && mySettings.SPACE_WITHIN_METHOD_PARENTHESES);
      }
      if (myParentType == JSElementTypes.PARENTHESIZED_EXPRESSION || myParentType == TypeScriptElementTypes.PARENTHESIZED) {
        return space(!empty && mySettings.SPACE_WITHIN_PARENTHESES);
      }
      // In other parentheses a `!` expression right after `(` gets a space when
      // SPACE_BEFORE_UNARY_NOT is on.
      if (startsWithUnaryNot(myNode2) && myJSSettings.SPACE_BEFORE_UNARY_NOT) return space(true);
      return space(false);
    }
    // A call's arguments stay on the line of the callee.
    if (JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS.contains(myType2)) {
      return noLineBreaks(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
    }
    // Before a function's parameter list, the token in front chooses the option: `function` of an
    // anonymous function, the `*` of a generator, an attribute list under
    // SPACE_BEFORE_ASYNC_ARROW_LPAREN, a type parameter list always tight as in `f<T>(`, and
    // otherwise the common method option.
    if (BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(myType2) && JSElementTypes.FUNCTIONS.contains(myParentType)) {
      if (myType1 == JSTokenTypes.FUNCTION_KEYWORD) return noLineBreaks(myJSSettings.SPACE_BEFORE_FUNCTION_LEFT_PARENTH);
      if (myType1 == JSTokenTypes.MULT) return noLineBreaks(myJSSettings.SPACE_AFTER_GENERATOR_MULT);
      if (myType1 == JSElementTypes.ATTRIBUTE_LIST) return noLineBreaks(myJSSettings.SPACE_BEFORE_ASYNC_ARROW_LPAREN);
      if (myType1 == TypeScriptElementTypes.TYPE_PARAMETER_LIST) return noLineBreaks(false);
      return noLineBreaks(mySettings.SPACE_BEFORE_METHOD_PARENTHESES);
    }
    // Type arguments and type parameters are joined to the name before them, as in `Map<K, V>`.
    if (myType2 == TypeScriptElementTypes.TYPE_ARGUMENT_LIST || myType2 == TypeScriptElementTypes.TYPE_PARAMETER_LIST) {
      return noLineBreaks(false);
    }
    return null;
  }

  /**
   * `while` and `do ... while` share one option, as do `for` and `for ... in`; other statements
   * get a space.
   */
  private boolean spaceBeforeStatementParentheses() {
    if (myParentType == JSElementTypes.IF_STATEMENT) return mySettings.SPACE_BEFORE_IF_PARENTHESES;
    if (myParentType == JSElementTypes.WHILE_STATEMENT || myParentType == JSElementTypes.DOWHILE_STATEMENT) {
      return mySettings.SPACE_BEFORE_WHILE_PARENTHESES;
    }
    if (myParentType == JSElementTypes.FOR_STATEMENT || myParentType == JSElementTypes.FOR_IN_STATEMENT) return mySettings.SPACE_BEFORE_FOR_PARENTHESES;
    if (myParentType == JSElementTypes.SWITCH_STATEMENT) return mySettings.SPACE_BEFORE_SWITCH_PARENTHESES;
    if (myParentType == JSElementTypes.CATCH_BLOCK) return mySettings.SPACE_BEFORE_CATCH_PARENTHESES;
    return true;
  }

  private boolean spaceWithinStatementParentheses() {
    // Empty parentheses never get a space; statements without an option of their own fall back to
    // SPACE_WITHIN_PARENTHESES.
    if (myType1 == JSTokenTypes.LPAR && myType2 == JSTokenTypes.RPAR) return false;
    if (myParentType == JSElementTypes.IF_STATEMENT) return mySettings.SPACE_WITHIN_IF_PARENTHESES;
    if (myParentType == JSElementTypes.WHILE_STATEMENT || myParentType == JSElementTypes.DOWHILE_STATEMENT) {
      return mySettings.SPACE_WITHIN_WHILE_PARENTHESES;
    }
    if (myParentType == JSElementTypes.FOR_STATEMENT || myParentType == JSElementTypes.FOR_IN_STATEMENT) return mySettings.SPACE_WITHIN_FOR_PARENTHESES;
    if (myParentType == JSElementTypes.SWITCH_STATEMENT) return mySettings.SPACE_WITHIN_SWITCH_PARENTHESES;
    if (myParentType == JSElementTypes.CATCH_BLOCK) return mySettings.SPACE_WITHIN_CATCH_PARENTHESES;
    return mySettings.SPACE_WITHIN_PARENTHESES;
  }

  private @Nullable Spacing bracketSpacing() {
    // The `[` of an index access, array type or indexed access type is joined to what precedes it,
    // as in `a[0]`, `T[]` and `T["k"]`.
    if (myType2 == JSTokenTypes.LBRACKET && (myParentType == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION ||
                                             myParentType == TypeScriptElementTypes.ARRAY_TYPE ||
                                             myParentType == TypeScriptElementTypes.INDEXED_ACCESS_TYPE)) {
      return noLineBreaks(false);
    }
    // Null when neither side is a bracket, so only pairs just inside brackets go on.
    if (myType1 != JSTokenTypes.LBRACKET && myType2 != JSTokenTypes.RBRACKET) return null;
    boolean empty = myType1 == JSTokenTypes.LBRACKET && myType2 == JSTokenTypes.RBRACKET;
    // Array literals and array destructuring share SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS; empty
    // `[]` never gets a space.
    if (myParentType == JSElementTypes.ARRAY_LITERAL_EXPRESSION || myParentType == JSElementTypes.DESTRUCTURING_ARRAY) {
      return space(!empty && myJSSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS);
    }
    if (myParentType == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION || myParentType == JSElementTypes.COMPUTED_NAME) {
      return space(!empty && mySettings.SPACE_WITHIN_BRACKETS);
    }
    // Any other brackets get no space inside.
    return space(false);
  }

  // --- operators ---

  private @Nullable Spacing operatorSpacing() {
    // The order below matters: arrows, qualifiers and punctuation go before the general operator
    // rule, which would otherwise space them by their operator family.
    if (JSTokenTypes.ARROWS.contains(myType1) || JSTokenTypes.ARROWS.contains(myType2)) {
      return space(myJSSettings.SPACE_AROUND_ARROW_FUNCTION_OPERATOR);
    }
    // Qualifier delimiters and `::` are joined on both sides.
    if (JSElementTypes.REFERENCE_QUALIFIER_DELIMITERS.contains(myType1) || JSElementTypes.REFERENCE_QUALIFIER_DELIMITERS.contains(myType2) ||
        myType2 == JSTokenTypes.COLON_COLON || myType1 == JSTokenTypes.COLON_COLON) {
      return space(false);
    }
    if (myType1 == JSTokenTypes.DOT_DOT_DOT) return noLineBreaks(myJSSettings.SPACE_AFTER_DOTS_IN_REST_PARAMETER);
    // A decorator name is joined to its `@`, and every pair in a non-null assertion `a!` is
    // joined.
    if (myType1 == JSTokenTypes.AT || myParentType == JSElementTypes.NOT_NULL_EXPRESSION) return noLineBreaks(false);
    // The generator `*` of a function or `yield*` is spaced by the two generator options.
    if (myType2 == JSTokenTypes.MULT && (JSElementTypes.FUNCTIONS.contains(myParentType) || myParentType == JSElementTypes.YIELD_EXPRESSION)) {
      return noLineBreaks(myJSSettings.SPACE_BEFORE_GENERATOR_MULT);
    }
    if (myType1 == JSTokenTypes.MULT && (JSElementTypes.FUNCTIONS.contains(myParentType) || myParentType == JSElementTypes.YIELD_EXPRESSION)) {
      return noLineBreaks(myJSSettings.SPACE_AFTER_GENERATOR_MULT);
    }
    if (myParentType == JSElementTypes.PREFIX_EXPRESSION && myNode1 == myParent.getFirstChildNode()) {
      if (myType1 == JSTokenTypes.EXCL) return noLineBreaks(myJSSettings.SPACE_AFTER_UNARY_NOT);
      // A keyword operator always keeps a space before its operand, since the words would
      // otherwise merge.
      if (myType1 instanceof JSKeywordElementType) return space(true);
      // Two signs of the same kind must stay apart, since `- -a` written tight would read as
      // `--a`. Example: `-` followed by the expression `-b` finds MINUS as the first leaf of `-b`,
      // so sameSign is true and a space stays even with SPACE_AROUND_UNARY_OPERATOR off.
      boolean sameSign = (myType1 == JSTokenTypes.PLUS || myType1 == JSTokenTypes.PLUSPLUS) && startsWith(myNode2, JSTokenTypes.PLUS, JSTokenTypes.PLUSPLUS) ||
                         (myType1 == JSTokenTypes.MINUS || myType1 == JSTokenTypes.MINUSMINUS) && startsWith(myNode2, JSTokenTypes.MINUS, JSTokenTypes.MINUSMINUS);
      return noLineBreaks(sameSign || mySettings.SPACE_AROUND_UNARY_OPERATOR);
    }
    if (myParentType == JSElementTypes.POSTFIX_EXPRESSION && (myType2 == JSTokenTypes.PLUSPLUS || myType2 == JSTokenTypes.MINUSMINUS)) {
      return noLineBreaks(mySettings.SPACE_AROUND_UNARY_OPERATOR);
    }
    // After `[` or `!`, a `!` expression gets a space when SPACE_BEFORE_UNARY_NOT is on, as in `[
    // !a]`.
    if (startsWithUnaryNot(myNode2) && myJSSettings.SPACE_BEFORE_UNARY_NOT && (myType1 == JSTokenTypes.LBRACKET || myType1 == JSTokenTypes.EXCL)) {
      return space(true);
    }
    if (myType1 == JSTokenTypes.QUEST || myType2 == JSTokenTypes.QUEST) return questSpacing();
    if (myType1 == JSTokenTypes.COLON || myType2 == JSTokenTypes.COLON) return colonSpacing();
    // The `|` and `&` of union and intersection types have their own option.
    if (myParentType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE &&
        (myType1 == JSTokenTypes.OR || myType1 == JSTokenTypes.AND || myType2 == JSTokenTypes.OR || myType2 == JSTokenTypes.AND)) {
      return space(myJSSettings.SPACES_WITHIN_UNION_TYPES);
    }
    // In a `<T>x` assertion the option spaces the inside of the angle brackets, and the expression
    // is joined to `>`.
    if (myParentType == JSElementTypes.TYPE_ASSERTION) {
      if (myType1 == JSTokenTypes.LT || myType2 == JSTokenTypes.GT) return noLineBreaks(myJSSettings.SPACE_WITHIN_TYPE_ASSERTION);
      if (myType1 == JSTokenTypes.GT) return noLineBreaks(false);
    }
    if (myParentType == TypeScriptElementTypes.TYPE_ARGUMENT_LIST || myParentType == TypeScriptElementTypes.TYPE_PARAMETER_LIST) {
      if (myType1 == JSTokenTypes.LT || myType2 == JSTokenTypes.GT) return noLineBreaks(false);
    }
    // A type parameter default, as in `<T = U>`, is spaced like an assignment.
    if (myType2 == TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT) return space(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    // An assignment operator counts in any parent; other operators count only directly in a binary
    // expression, so the sign of a prefix expression never reaches spaceAroundOperator.
    IElementType operator = isOperatorToken(myType1) ? myType1 : isOperatorToken(myType2) ? myType2 : null;
    if (operator != null && myParentType != TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) {
      return space(spaceAroundOperator(operator));
    }
    return null;
  }

  private boolean isOperatorToken(@NotNull IElementType type) {
    if (JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(type)) return true;
    if (myParentType != JSElementTypes.BINARY_EXPRESSION) return false;
    return JSTokenTypes.OPERATIONS.contains(type) || type == JSTokenTypes.QUEST_QUEST;
  }

  private boolean spaceAroundOperator(@NotNull IElementType operator) {
    // Keyword operators always get spaces so they stay apart from their operands; the others go by
    // family, with `??` among the logical operators and `**` among the multiplicative ones, and an
    // operator in no family gets a space.
    if (operator instanceof JSKeywordElementType) return true;
    if (JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(operator)) return mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;
    if (operator == JSTokenTypes.ANDAND || operator == JSTokenTypes.OROR || operator == JSTokenTypes.QUEST_QUEST) {
      return mySettings.SPACE_AROUND_LOGICAL_OPERATORS;
    }
    if (JSTokenTypes.EQUALITY_OPERATIONS.contains(operator)) return mySettings.SPACE_AROUND_EQUALITY_OPERATORS;
    if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(operator)) return mySettings.SPACE_AROUND_RELATIONAL_OPERATORS;
    if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(operator)) return mySettings.SPACE_AROUND_ADDITIVE_OPERATORS;
    if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(operator) || operator == JSTokenTypes.MULTMULT) {
      return mySettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS;
    }
    if (JSTokenTypes.SHIFT_OPERATIONS.contains(operator)) return mySettings.SPACE_AROUND_SHIFT_OPERATORS;
    if (operator == JSTokenTypes.AND || operator == JSTokenTypes.OR || operator == JSTokenTypes.XOR) return mySettings.SPACE_AROUND_BITWISE_OPERATORS;
    return true;
  }

  private @NotNull Spacing questSpacing() {
    // In a conditional expression or type the two quest options apply. Elsewhere `?` is joined to
    // what precedes it and gets a space after only before a node with children other than `:` and
    // `(`, so a leaf token after `?` is always joined.
    if (myParentType == JSElementTypes.CONDITIONAL_EXPRESSION || myParentType == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      return space(myType1 == JSTokenTypes.QUEST ? mySettings.SPACE_AFTER_QUEST : mySettings.SPACE_BEFORE_QUEST);
    }
    // an optional parameter, property or member: `a?: T`, `a?.b`
    return noLineBreaks(myType1 == JSTokenTypes.QUEST && myType2 != JSTokenTypes.COLON && myType2 != JSTokenTypes.LPAR && myNode2.getFirstChildNode() != null);
  }

  private @NotNull Spacing colonSpacing() {
    // Checked in order: conditionals, case labels and labels, properties, type annotations, then
    // any other colon, which is joined before and spaced after.
    boolean after = myType1 == JSTokenTypes.COLON;
    if (myParentType == JSElementTypes.CONDITIONAL_EXPRESSION || myParentType == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      return space(after ? mySettings.SPACE_AFTER_COLON : mySettings.SPACE_BEFORE_COLON);
    }
    if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(myParentType) || myParentType == JSElementTypes.LABELED_STATEMENT) {
      // `case 1:` and `label:` are joined before the colon and spaced after it.
      return after ? space(true) : noLineBreaks(false);
    }
    if (JSElementTypes.PROPERTIES.contains(myParentType) || myParentType == JSElementTypes.PROPERTY ||
        myParentType == JSElementTypes.DESTRUCTURING_PROPERTY) {
      return noLineBreaks(after ? myJSSettings.SPACE_AFTER_PROPERTY_COLON : myJSSettings.SPACE_BEFORE_PROPERTY_COLON);
    }
    // A name-value pair of an attribute uses the type colon options too.
    if (TYPE_COLON_OWNERS.contains(myParentType) || myParentType == JSElementTypes.ATTRIBUTE_NAME_VALUE_PAIR) {
      return noLineBreaks(after ? myJSSettings.SPACE_AFTER_TYPE_COLON : myJSSettings.SPACE_BEFORE_TYPE_COLON);
    }
    return noLineBreaks(after);
  }

  // --- keywords and the rest ---

  private @Nullable Spacing keywordSpacing() {
    // Any pair not settled by earlier rules in an import or export clause gets one space.
    if (myParentType == JSElementTypes.IMPORT_DECLARATION || myParentType == JSElementTypes.EXPORT_DECLARATION ||
        myParentType == JSElementTypes.FROM_CLAUSE || myParentType == JSElementTypes.IMPORT_SPECIFIER ||
        myParentType == JSElementTypes.EXPORT_SPECIFIER || myParentType == JSElementTypes.NAMESPACE_EXPORT) {
      return space(true);
    }
    // a Flow variance sign (+x, -x) ends the attribute list and is joined to its property
    if (myType1 == JSElementTypes.ATTRIBUTE_LIST && myNode1.getLastChildNode() != null &&
        JSTokenTypes.ADDITIVE_OPERATIONS.contains(myNode1.getLastChildNode().getElementType())) {
      return noLineBreaks(false);
    }
    // Attribute lists, such as a run of modifiers, are kept one space from their neighbours and
    // each other.
    if (myType1 == JSElementTypes.ATTRIBUTE_LIST || myType2 == JSElementTypes.ATTRIBUTE_LIST ||
        myParentType == JSElementTypes.ATTRIBUTE_LIST) {
      return space(true);
    }
    // Two nodes that touch with word characters would merge into one token, so they get a space,
    // as in `return a`; an extends or implements list after a name is spaced too.
    if (endsWithWordChar(myNode1) && startsWithWordChar(myNode2) || JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(myType2)) return space(true);
    // After any other keyword a space follows, except before `;`, `(` or a closing bracket, and in
    // a reference expression, where a keyword can be a property name.
    if (myType1 instanceof JSKeywordElementType && !NO_SPACE_AFTER_KEYWORD.contains(myType1) &&
        myType2 != JSTokenTypes.SEMICOLON && myType2 != JSTokenTypes.LPAR && !isCloser(myType2) &&
        myParentType != JSElementTypes.REFERENCE_EXPRESSION) {
      return space(true);
    }
    // A keyword after a closing bracket is spaced, as in `(a) instanceof B`.
    if (myType2 instanceof JSKeywordElementType && (myType1 == JSTokenTypes.RPAR || myType1 == JSTokenTypes.RBRACKET || myType1 == JSTokenTypes.RBRACE)) {
      return space(true);
    }
    return null;
  }

  // --- helpers ---

  private @NotNull Spacing space(boolean on) {
    // One space or none when the nodes share a line; with KEEP_LINE_BREAKS an existing line break
    // stays, with at most KEEP_BLANK_LINES_IN_CODE blank lines.
    int spaces = on ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  private static @NotNull Spacing noLineBreaks(boolean on) {
    // Unlike space, any line break between the nodes is removed, so they always end up on one
    // line.
    int spaces = on ? 1 : 0;
    return Spacing.createSpacing(spaces, spaces, 0, false, 0);
  }

  private @NotNull Spacing lineFeeds(int blankLines) {
    // At least blankLines + 1 line feeds; the limit of kept blank lines is raised to blankLines,
    // so with KEEP_BLANK_LINES_IN_CODE 0 a call lineFeeds(1) still keeps its one blank line.
    return Spacing.createSpacing(0, 0, blankLines + 1, mySettings.KEEP_LINE_BREAKS, Math.max(blankLines, mySettings.KEEP_BLANK_LINES_IN_CODE));
  }

  private static boolean isCloser(@NotNull IElementType type) {
    return type == JSTokenTypes.RPAR || type == JSTokenTypes.RBRACKET || type == JSTokenTypes.RBRACE;
  }

  private boolean hasLineBreakBetween() {
    // Scans only the siblings strictly between the two nodes, where their whitespace is; adjacent
    // nodes give false.
    for (ASTNode node = myNode1.getTreeNext(); node != null && node != myNode2; node = node.getTreeNext()) {
      if (node.textContains('\n')) return true;
    }
    return false;
  }

  private static boolean isAfterColon(@NotNull ASTNode node) {
    // Any earlier sibling that is a colon counts, so in a case clause only the statements after
    // the label's colon match.
    for (ASTNode prev = node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == JSTokenTypes.COLON) return true;
    }
    return false;
  }

  private static boolean hasLBraceBefore(@NotNull ASTNode node) {
    // Any earlier sibling that is `{` counts, so every member after the brace matches, not just
    // the first.
    for (ASTNode prev = node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (prev.getElementType() == JSTokenTypes.LBRACE) return true;
    }
    return false;
  }

  private static boolean isInterfaceBody(@NotNull ASTNode objectType) {
    // True only when the object type is the direct child of an interface declaration.
    ASTNode parent = objectType.getTreeParent();
    return parent != null && parent.getElementType() == JSElementTypes.TYPESCRIPT_INTERFACE;
  }

  private static boolean isFunction(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    if (JSElementTypes.FUNCTION_DECLARATIONS.contains(type) || JSElementTypes.FUNCTION_PROPERTIES.contains(type)) return true;
    // A default export counts when its last meaningful child is a function, as in `export default
    // function f() {}`.
    return type == JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT && node.getFirstChildNode() != null && isFunction(lastMeaningfulChild(node));
  }

  private static boolean isClass(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    if (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(type) && type != JSElementTypes.TYPESCRIPT_ENUM) return true;
    // A default export counts when its last meaningful child is a class other than an enum.
    return type == JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT && node.getFirstChildNode() != null && isClass(lastMeaningfulChild(node));
  }

  private static @NotNull ASTNode lastMeaningfulChild(@NotNull ASTNode node) {
    // Skips trailing whitespace, semicolons and comments, so `export default class A {};` yields
    // the class; when nothing else is left, the node itself is returned.
    ASTNode last = node.getLastChildNode();
    while (last != null && (FormatterUtil.containsWhiteSpacesOnly(last) || last.getElementType() == JSTokenTypes.SEMICOLON ||
                            JSElementTypes.COMMENTS.contains(last.getElementType()))) {
      last = last.getTreePrev();
    }
    return last != null ? last : node;
  }

  private boolean isInside(@NotNull IElementType type) {
    // The walk starts at myParent and includes it, so a pair directly inside a doc comment counts.
    for (ASTNode node = myParent; node != null; node = node.getTreeParent()) {
      if (node.getElementType() == type) return true;
    }
    return false;
  }

  /** Within the tags and text of a JSX literal, outside its embedded expressions, the whitespace stays. */
  private boolean isInJsxMarkup() {
    // The nearer of the two markers wins: a walk that meets an embedded expression first stops
    // there with false.
    for (ASTNode node = myParent; node != null; node = node.getTreeParent()) {
      if (node.getElementType() == JSElementTypes.JSX_XML_LITERAL_EXPRESSION) return true;
      if (node.getElementType() == JSElementTypes.EMBEDDED_EXPRESSION) return false;
    }
    return false;
  }

  private boolean hasErrorBetween() {
    // Looks at the end of node1, the start of node2 and every sibling between them, so an error
    // nested at the last position of node1 also counts.
    if (hasErrorAtEnd(myNode1) || hasErrorAtStart(myNode2)) return true;
    for (ASTNode node = myNode1.getTreeNext(); node != null && node != myNode2; node = node.getTreeNext()) {
      if (node.getElementType() == TokenType.ERROR_ELEMENT) return true;
    }
    return false;
  }

  private static boolean hasErrorAtEnd(@NotNull ASTNode node) {
    // At each level, trailing whitespace is skipped before the last child is tested, and the walk
    // goes down through last children; a level with only whitespace gives false.
    for (ASTNode last = node; last != null; last = last.getLastChildNode()) {
      while (last != null && FormatterUtil.containsWhiteSpacesOnly(last)) last = last.getTreePrev();
      if (last == null) return false;
      if (last.getElementType() == TokenType.ERROR_ELEMENT) return true;
    }
    return false;
  }

  private static boolean hasErrorAtStart(@NotNull ASTNode node) {
    // Follows first children down to a leaf, testing each node on the way.
    for (ASTNode first = node; first != null; first = first.getFirstChildNode()) {
      if (first.getElementType() == TokenType.ERROR_ELEMENT) return true;
    }
    return false;
  }

  private static boolean endsWithLineComment(@NotNull ASTNode node) {
    // Descends through last children to the final leaf, so a statement that ends with its own line
    // comment counts.
    ASTNode last = node;
    while (last.getLastChildNode() != null) last = last.getLastChildNode();
    return last.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT;
  }

  private static boolean startsWith(@NotNull ASTNode node, @NotNull IElementType... types) {
    // Only the deepest first leaf is compared against the given types.
    ASTNode first = node;
    while (first.getFirstChildNode() != null) first = first.getFirstChildNode();
    for (IElementType type : types) {
      if (first.getElementType() == type) return true;
    }
    return false;
  }

  private static boolean startsWithUnaryNot(@NotNull ASTNode node) {
    // True only for a prefix expression whose first leaf is `!`.
    return node.getElementType() == JSElementTypes.PREFIX_EXPRESSION && startsWith(node, JSTokenTypes.EXCL);
  }

  private static boolean endsWithWordChar(@NotNull ASTNode node) {
    // An empty node gives false, so it never forces a space.
    CharSequence text = node.getChars();
    return text.length() > 0 && isWordChar(text.charAt(text.length() - 1));
  }

  private static boolean startsWithWordChar(@NotNull ASTNode node) {
    // An empty node gives false, as for endsWithWordChar.
    CharSequence text = node.getChars();
    return text.length() > 0 && isWordChar(text.charAt(0));
  }

  private static boolean isWordChar(char c) {
    // `#` counts as a word character, so a private name such as `#x` after a keyword keeps its
    // space, as in `static #x`.
    return Character.isJavaIdentifierPart(c) || c == '#';
  }
}
