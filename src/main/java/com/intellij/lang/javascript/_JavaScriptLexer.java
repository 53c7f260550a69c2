package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.intellij.lang.javascript.JSTokenTypes.*;

/**
 * The lexer of JavaScript and its dialects, written by hand in the form of a generated one. Besides its
 * state it keeps a stack of the open contexts: template substitutions, braces inside them, JSX elements
 * and the expressions in their tags and bodies. Where that stack is not empty the lexer cannot restart.
 */
public final class _JavaScriptLexer implements FlexLexer {
  /** In code where an operand may start: '/' opens a regular expression and '<' may open a tag. */
  public static final int YYINITIAL = 0;
  /** In code after an operand: '/' divides and '<' compares. */
  public static final int AFTER_OPERAND = 1;
  /** In code after a dot: a keyword here is a property name. */
  public static final int AFTER_DOT = 2;
  public static final int TEMPLATE = 3;
  /** Between the '$' and the '{' of a template substitution. */
  public static final int TEMPLATE_DOLLAR = 4;
  public static final int TAG = 5;
  public static final int END_TAG = 6;
  /** In the body of an element, between its tags. */
  public static final int TAG_TEXT = 7;
  public static final int ATTR_DQ = 8;
  public static final int ATTR_SQ = 9;
  /** In a string that goes on after a line continuation. */
  public static final int STRING_DQ = 10;
  public static final int STRING_SQ = 11;
  /** Reported for YYINITIAL where open contexts remain; the lexer starts in it as in YYINITIAL. */
  public static final int NON_RESTARTABLE = 12;
  /** In a CDATA section of an element's body, up to its ']]>'. */
  public static final int CDATA = 13;

  private static final int BRACE = 0;
  private static final int SUBSTITUTION = 1;
  private static final int ATTR_EXPR = 2;
  private static final int CHILD_EXPR = 3;
  private static final int ELEMENT = 4;
  private static final int TAG_TYPE_ARGS = 5;
  private static final int ANGLE = 6;

  /** Keywords after which an operand follows, so that '/' and '<' start one. */
  private static final TokenSet OPERAND_FOLLOWS = TokenSet.create(
    RETURN_KEYWORD, TYPEOF_KEYWORD, INSTANCEOF_KEYWORD, IN_KEYWORD, OF_KEYWORD, NEW_KEYWORD, DELETE_KEYWORD,
    VOID_KEYWORD, THROW_KEYWORD, CASE_KEYWORD, DO_KEYWORD, ELSE_KEYWORD, YIELD_KEYWORD, AWAIT_KEYWORD, DEFAULT_KEYWORD);

  private static final Map<TokenSet, Map<String, IElementType>> ourKeywords = new ConcurrentHashMap<>();

  private final DialectOptionHolder myHolder;
  private final boolean myJSDocTypes;
  /** A copy that reads ahead for JSLexerUtil: it opens no tags. */
  private boolean myLookAhead;
  private final boolean myTags;
  private final boolean myGenerics;
  private final boolean mySingleGt;
  private final Map<String, IElementType> myKeywords;

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;
  private int[] myStack = new int[8];
  private int myDepth;
  private boolean myRestartable = true;
  private boolean myLastRestartable = true;

  /**
   * @param highlightMode  the highlighting lexer gets the same tokens as the parser
   * @param jsDocTypesMode whether the text is a type of a JSDoc comment: no tags, regular expressions or
   *                       private names, '#' and '>' stand alone, and the keywords are TypeScript's
   */
  public _JavaScriptLexer(DialectOptionHolder holder, boolean highlightMode, boolean jsDocTypesMode) {
    myHolder = holder;
    myJSDocTypes = jsDocTypesMode;
    myTags = !jsDocTypesMode && (holder.isJSX() || holder.hasFeature(JSLanguageFeature.E4X));
    myGenerics = holder.isTypeScript || holder.isFlow;
    mySingleGt = jsDocTypesMode || holder.isTypeScript || holder.isFlow;
    TokenSet keywords = jsDocTypesMode || holder.isTypeScript ? JSKeywordSets.TYPESCRIPT_KEYWORDS
                        : holder.isFlow ? JSKeywordSets.FLOW_KEYWORDS
                        : holder.isECMA4 ? JSKeywordSets.ACTIONSCRIPT_KEYWORDS
                        : holder.isECMA6 ? JSKeywordSets.ECMASCRIPT6_KEYWORDS
                        : JSKeywordSets.ECMASCRIPT5_KEYWORDS;
    myKeywords = ourKeywords.computeIfAbsent(keywords, set -> {
      Map<String, IElementType> map = new HashMap<>();
      for (IElementType type : set.getTypes()) {
        map.put(((JSKeywordElementType)type).getKeyword(), type);
      }
      return map;
    });
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  /**
   * Keeps the stack of open contexts; clearState empties it.
   */
  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState == NON_RESTARTABLE ? YYINITIAL : initialState;
  }

  public void clearState() {
    myDepth = 0;
    myRestartable = myLastRestartable = true;
  }

  /**
   * Whether no context was open where the last two tokens began: an adapter may ask about a token
   * while this lexer has already read the next one.
   */
  public boolean isRestartableState() {
    return myRestartable && myLastRestartable;
  }

  public int getNonRestartableInitialState() {
    return NON_RESTARTABLE;
  }

  @Override
  public IElementType advance() {
    myRestartable = myLastRestartable;
    myLastRestartable = myDepth == 0;
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    switch (myState) {
      case TEMPLATE:
        return template();
      case TEMPLATE_DOLLAR:
        if (at(myStart) == '{') {
          push(SUBSTITUTION);
          return token(1, LBRACE, YYINITIAL);
        }
        myState = TEMPLATE;
        return template();
      case TAG:
        return tag();
      case END_TAG:
        return endTag();
      case TAG_TEXT:
        return tagText();
      case ATTR_DQ:
        return attributeValue('"');
      case ATTR_SQ:
        return attributeValue('\'');
      case STRING_DQ:
        return string('"', true);
      case STRING_SQ:
        return string('\'', true);
      case CDATA:
        return cdata();
      default:
        return code();
    }
  }

  private IElementType code() {
    if (myState == NON_RESTARTABLE) myState = YYINITIAL;
    boolean operand = myState != AFTER_OPERAND;
    char c = at(myStart);
    if (isWhiteSpace(c)) {
      myEnd = skipWhiteSpace(myStart);
      return WHITE_SPACE;
    }
    if (isIdentifierStart(c) || c == '\\' && unicodeEscapeEnd(myStart) > 0) {
      return word();
    }
    if (isDigit(c) || c == '.' && isDigit(at(myStart + 1))) {
      return number();
    }
    switch (c) {
      case '"':
      case '\'':
        return string(c, false);
      case '`':
        return token(1, BACKQUOTE, TEMPLATE);
      case '{':
        if (myDepth > 0) push(BRACE);
        if (myHolder.isFlow && at(myStart + 1) == '|') return token(2, LBRACE_OR, YYINITIAL);
        return token(1, LBRACE, YYINITIAL);
      case '}':
        return closeBrace(1, RBRACE);
      case '(':
        return token(1, LPAR, YYINITIAL);
      case ')':
        return token(1, RPAR, AFTER_OPERAND);
      case '[':
        return token(1, LBRACKET, YYINITIAL);
      case ']':
        if (operand && startsWith("]]>")) return token(3, CDATA_END, myState);
        return token(1, RBRACKET, AFTER_OPERAND);
      case ';':
        // the statement ends any vector type left open, `Vector.<int;`
        while (myDepth > 0 && myStack[myDepth - 1] == ANGLE) myDepth--;
        return token(1, SEMICOLON, YYINITIAL);
      case ',':
        return token(1, COMMA, YYINITIAL);
      case '~':
        return token(1, TILDE, YYINITIAL);
      case '@':
        return token(1, AT, YYINITIAL);
      case ':':
        return at(myStart + 1) == ':' ? token(2, COLON_COLON, AFTER_DOT) : token(1, COLON, YYINITIAL);
      case '.':
        if (startsWith("...")) return token(3, DOT_DOT_DOT, YYINITIAL);
        if (at(myStart + 1) == '.') return token(2, DOT_DOT, AFTER_DOT);
        if (myHolder.isECMA4 && at(myStart + 1) == '<') {
          push(ANGLE);
          return token(2, GENERIC_SIGNATURE_START, YYINITIAL);
        }
        return token(1, DOT, AFTER_DOT);
      case '?':
        if (startsWith("??=")) return token(3, QUEST_QUEST_EQ, YYINITIAL);
        if (at(myStart + 1) == '?') return token(2, QUEST_QUEST, YYINITIAL);
        if (at(myStart + 1) == '.' && !isDigit(at(myStart + 2))) return token(2, ELVIS, AFTER_DOT);
        return token(1, QUEST, YYINITIAL);
      case '=':
        if (startsWith("===")) return token(3, EQEQEQ, YYINITIAL);
        if (at(myStart + 1) == '=') return token(2, EQEQ, YYINITIAL);
        if (at(myStart + 1) == '>') return token(2, EQGT, YYINITIAL);
        return token(1, EQ, YYINITIAL);
      case '!':
        if (startsWith("!==")) return token(3, NEQEQ, YYINITIAL);
        if (at(myStart + 1) == '=') return token(2, NE, YYINITIAL);
        return token(1, EXCL, YYINITIAL);
      case '+':
        if (at(myStart + 1) == '+') return token(2, PLUSPLUS, AFTER_OPERAND);
        if (at(myStart + 1) == '=') return token(2, PLUSEQ, YYINITIAL);
        return token(1, PLUS, YYINITIAL);
      case '-':
        if (at(myStart + 1) == '-') return token(2, MINUSMINUS, AFTER_OPERAND);
        if (at(myStart + 1) == '=') return token(2, MINUSEQ, YYINITIAL);
        return token(1, MINUS, YYINITIAL);
      case '*':
        if (startsWith("**=")) return token(3, MULTMULTEQ, YYINITIAL);
        if (at(myStart + 1) == '*') return token(2, MULTMULT, YYINITIAL);
        if (at(myStart + 1) == '=') return token(2, MULTEQ, YYINITIAL);
        return token(1, MULT, YYINITIAL);
      case '%':
        return at(myStart + 1) == '=' ? token(2, PERCEQ, YYINITIAL) : token(1, PERC, YYINITIAL);
      case '^':
        return at(myStart + 1) == '=' ? token(2, XOREQ, YYINITIAL) : token(1, XOR, YYINITIAL);
      case '&':
        if (startsWith("&&=")) return token(3, AND_AND_EQ, YYINITIAL);
        if (at(myStart + 1) == '&') return token(2, ANDAND, YYINITIAL);
        if (at(myStart + 1) == '=') return token(2, ANDEQ, YYINITIAL);
        return token(1, AND, YYINITIAL);
      case '|':
        if (myHolder.isFlow && at(myStart + 1) == '}') return closeBrace(2, OR_RBRACE);
        if (startsWith("||=")) return token(3, OR_OR_EQ, YYINITIAL);
        if (at(myStart + 1) == '|') return token(2, OROR, YYINITIAL);
        if (at(myStart + 1) == '=') return token(2, OREQ, YYINITIAL);
        if (at(myStart + 1) == '>') return token(2, PIPE, YYINITIAL);
        return token(1, OR, YYINITIAL);
      case '/':
        return slash(operand);
      case '<':
        return lt(operand);
      case '>':
        return gt();
      case '#':
        if (myStart == 0 && at(1) == '!') {
          myEnd = lineEnd(myStart);
          return END_OF_LINE_COMMENT;
        }
        if (!myJSDocTypes && isIdentifierStart(at(myStart + 1))) {
          myEnd = identifierEnd(myStart + 1);
          myState = AFTER_OPERAND;
          return PRIVATE_IDENTIFIER;
        }
        return token(1, SHARP, YYINITIAL);
      default:
        myEnd = myStart + 1;
        return BAD_CHARACTER;
    }
  }

  private IElementType word() {
    myEnd = identifierEnd(myStart);
    IElementType keyword = myState == AFTER_DOT ? null : myKeywords.get(myBuffer.subSequence(myStart, myEnd).toString());
    if (keyword == null) {
      myState = AFTER_OPERAND;
      return IDENTIFIER;
    }
    // in ActionScript '<' after `new` starts the type of a vector literal, `new <int>[1, 2]`, not a tag
    myState = OPERAND_FOLLOWS.contains(keyword) && !(keyword == NEW_KEYWORD && myHolder.isECMA4) ? YYINITIAL : AFTER_OPERAND;
    return keyword;
  }

  private IElementType number() {
    int i = myStart;
    char next = Character.toLowerCase(at(i + 1));
    if (at(i) == '0' && (next == 'x' || next == 'o' || next == 'b')) {
      i = digits(i + 2, next == 'x' ? 16 : next == 'o' ? 8 : 2);
    }
    else {
      i = digits(i, 10);
      if (at(i) == '.') i = digits(i + 1, 10);
      char e = at(i);
      if ((e == 'e' || e == 'E') && (isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && isDigit(at(i + 2)))) {
        i = digits(i + 2, 10);
      }
    }
    if (at(i) == 'n') i++;
    myEnd = i;
    myState = AFTER_OPERAND;
    return NUMERIC_LITERAL;
  }

  private int digits(int i, int radix) {
    while (i < myBufferEnd && (Character.digit(at(i), radix) >= 0 || at(i) == '_')) i++;
    return i;
  }

  /**
   * A string ends at its quote or, unterminated, before a line end. A line continuation ends the token
   * as a STRING_LITERAL_PART, and so does every piece of the string after it.
   */
  private IElementType string(char quote, boolean continued) {
    int i = continued ? myStart : myStart + 1;
    IElementType type = continued ? STRING_LITERAL_PART : quote == '"' ? STRING_LITERAL : SINGLE_QUOTE_STRING_LITERAL;
    while (i < myBufferEnd) {
      char c = at(i);
      if (c == quote) {
        return token(i + 1 - myStart, type, AFTER_OPERAND);
      }
      if (c == '\\') {
        int eol = lineTerminatorEnd(i + 1);
        if (eol > 0) {
          return token(eol - myStart, STRING_LITERAL_PART, quote == '"' ? STRING_DQ : STRING_SQ);
        }
        i += 2;
        continue;
      }
      if (c == '\n' || c == '\r') break;
      i++;
    }
    i = Math.min(i, myBufferEnd);
    if (i == myStart) {
      myState = AFTER_OPERAND;
      return code();
    }
    return token(i - myStart, type, AFTER_OPERAND);
  }

  private IElementType template() {
    char c = at(myStart);
    if (c == '`') return token(1, BACKQUOTE, AFTER_OPERAND);
    if (c == '$' && at(myStart + 1) == '{') return token(1, DOLLAR, TEMPLATE_DOLLAR);
    int i = myStart;
    while (i < myBufferEnd) {
      c = at(i);
      if (c == '`' || c == '$' && at(i + 1) == '{') break;
      i += c == '\\' ? 2 : 1;
    }
    return token(Math.min(i, myBufferEnd) - myStart, STRING_TEMPLATE_PART, TEMPLATE);
  }

  private IElementType slash(boolean operand) {
    char next = at(myStart + 1);
    if (next == '/') {
      myEnd = lineEnd(myStart);
      return END_OF_LINE_COMMENT;
    }
    if (next == '*') {
      int close = indexOf("*/", myStart + 2);
      myEnd = close < 0 ? myBufferEnd : close + 2;
      boolean doc = at(myStart + 2) == '*' && myEnd - myStart > 4;
      return doc ? JSElementTypes.DOC_COMMENT : C_STYLE_COMMENT;
    }
    if (operand && !myJSDocTypes) {
      int end = regExpEnd();
      if (end > 0) return token(end - myStart, REGEXP_LITERAL, AFTER_OPERAND);
    }
    return next == '=' ? token(2, DIVEQ, YYINITIAL) : token(1, DIV, YYINITIAL);
  }

  private int regExpEnd() {
    boolean inClass = false;
    int i = myStart + 1;
    while (i < myBufferEnd) {
      char c = at(i);
      if (c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029') return -1;
      if (c == '\\') {
        if (lineTerminatorEnd(i + 1) > 0) return -1;
        i += 2;
        continue;
      }
      if (c == '[') inClass = true;
      else if (c == ']') inClass = false;
      else if (c == '/' && !inClass) return identifierEnd(i + 1);
      i++;
    }
    return -1;
  }

  private IElementType lt(boolean operand) {
    if (inTypeArguments()) {
      push(ANGLE);
      return token(1, LT, YYINITIAL);
    }
    if (startsWith("<!--")) {
      myEnd = lineEnd(myStart);
      return XML_STYLE_COMMENT_START;
    }
    if (operand && startsWith("<![CDATA[")) return token(9, CDATA_START, myState);
    if (operand && myTags && !myLookAhead && (at(myStart + 1) == '>' || isIdentifierStart(at(myStart + 1)))) {
      if (!myGenerics || at(myStart + 1) == '>' || !isTypeParameterList()) {
        push(ELEMENT);
        return token(1, XML_START_TAG_START, TAG);
      }
    }
    if (startsWith("<<=")) return token(3, LTLTEQ, YYINITIAL);
    if (at(myStart + 1) == '<') return token(2, LTLT, YYINITIAL);
    if (at(myStart + 1) == '=') return token(2, LE, YYINITIAL);
    return token(1, LT, YYINITIAL);
  }

  /**
   * Whether the '<' at the token start opens type parameters rather than a tag, asked of JSLexerUtil
   * on copies of this lexer that start after the '<'.
   */
  private boolean isTypeParameterList() {
    boolean flow = myHolder.isFlow;
    try {
      return JSLexerUtil.canBeGenericArgumentList(lookAheadLexer(), flow) &&
             JSLexerUtil.lookAheadOfLt(flow, lookAheadLexer()) == JSLexerUtil.LookAheadOfLtResult.OTHER;
    }
    catch (IOException e) {
      return false;
    }
  }

  private _JavaScriptLexer lookAheadLexer() {
    _JavaScriptLexer lexer = new _JavaScriptLexer(myHolder, false, false);
    lexer.myLookAhead = true;
    lexer.reset(myBuffer, myStart + 1, myBufferEnd, YYINITIAL);
    return lexer;
  }

  /**
   * In TypeScript, Flow and JSDoc types '>' is always a token of its own, so that type argument lists
   * can close one after the other and before '='; the parser joins shift and comparison operators.
   * So is each '>' that closes an ActionScript vector type, `Vector.<Vector.<int>>`.
   */
  private IElementType gt() {
    if (inTypeArguments()) {
      int context = myStack[--myDepth];
      return token(1, GT, context == TAG_TYPE_ARGS ? TAG : AFTER_OPERAND);
    }
    if (!mySingleGt) {
      if (startsWith(">>>=")) return token(4, GTGTGTEQ, YYINITIAL);
      if (startsWith(">>>")) return token(3, GTGTGT, YYINITIAL);
      if (startsWith(">>=")) return token(3, GTGTEQ, YYINITIAL);
      if (at(myStart + 1) == '>') return token(2, GTGT, YYINITIAL);
    }
    return !mySingleGt && at(myStart + 1) == '=' ? token(2, GE, YYINITIAL) : token(1, GT, YYINITIAL);
  }

  /** Whether the lexer is inside the type arguments of a tag, `<Select<Option>>`. */
  private boolean inTypeArguments() {
    return myDepth > 0 && (myStack[myDepth - 1] == TAG_TYPE_ARGS || myStack[myDepth - 1] == ANGLE);
  }

  private IElementType closeBrace(int length, IElementType type) {
    int context = myDepth > 0 ? myStack[--myDepth] : BRACE;
    switch (context) {
      case SUBSTITUTION:
        return token(length, type, TEMPLATE);
      case ATTR_EXPR:
        return token(length, XML_RBRACE, TAG);
      case CHILD_EXPR:
        return token(length, XML_RBRACE, TAG_TEXT);
      default:
        return token(length, type, YYINITIAL);
    }
  }

  private IElementType tag() {
    char c = at(myStart);
    if (isWhiteSpace(c)) {
      myEnd = skipWhiteSpace(myStart);
      return XML_TAG_WHITE_SPACE;
    }
    if (isIdentifierStart(c)) {
      myEnd = xmlNameEnd(myStart);
      return XML_NAME;
    }
    switch (c) {
      case '=':
        return token(1, XML_ATTR_EQUAL, TAG);
      case '"':
        return token(1, XML_ATTR_VALUE_START, ATTR_DQ);
      case '\'':
        return token(1, XML_ATTR_VALUE_START, ATTR_SQ);
      case '{':
        push(ATTR_EXPR);
        return token(1, XML_LBRACE, YYINITIAL);
      case '>':
        return token(1, XML_TAG_END, TAG_TEXT);
      case '<':
        if (!myGenerics) break;
        push(TAG_TYPE_ARGS);
        return token(1, LT, YYINITIAL);
      case '/':
        if (at(myStart + 1) == '>') {
          pop();
          return token(2, XML_EMPTY_TAG_END, afterElement());
        }
        if (at(myStart + 1) == '/' || at(myStart + 1) == '*') return slash(false);
    }
    myEnd = myStart + 1;
    return BAD_CHARACTER;
  }

  private IElementType attributeValue(char quote) {
    if (at(myStart) == quote) return token(1, XML_ATTR_VALUE_END, TAG);
    int end = indexOf(String.valueOf(quote), myStart);
    return token((end < 0 ? myBufferEnd : end) - myStart, XML_ATTR_VALUE, myState);
  }

  private IElementType endTag() {
    char c = at(myStart);
    if (isWhiteSpace(c)) {
      myEnd = skipWhiteSpace(myStart);
      return XML_TAG_WHITE_SPACE;
    }
    if (isIdentifierStart(c)) {
      myEnd = xmlNameEnd(myStart);
      return XML_NAME;
    }
    if (c == '>') {
      pop();
      return token(1, XML_TAG_END, afterElement());
    }
    myEnd = myStart + 1;
    return BAD_CHARACTER;
  }

  private IElementType tagText() {
    char c = at(myStart);
    if (c == '{') {
      push(CHILD_EXPR);
      return token(1, XML_LBRACE, YYINITIAL);
    }
    if (c == '<') {
      if (at(myStart + 1) == '/') return token(2, XML_END_TAG_START, END_TAG);
      if (startsWith("<!--")) {
        int close = indexOf("-->", myStart + 4);
        return token((close < 0 ? myBufferEnd : close + 3) - myStart, XML_STYLE_COMMENT, TAG_TEXT);
      }
      if (myHolder.isECMA4 && startsWith("<![CDATA[")) return token(9, CDATA_START, CDATA);
      push(ELEMENT);
      return token(1, XML_START_TAG_START, TAG);
    }
    if (c == '&') {
      int end = entityEnd(myStart);
      if (end > 0) return token(end - myStart, XML_ENTITY_REF, TAG_TEXT);
    }
    if (isWhiteSpace(c)) {
      myEnd = skipWhiteSpace(myStart);
      return XmlTokenType.XML_REAL_WHITE_SPACE;
    }
    int i = myStart + 1;
    while (i < myBufferEnd && "{<&".indexOf(at(i)) < 0 && !isWhiteSpace(at(i))) i++;
    return token(i - myStart, XML_TAG_CONTENT, TAG_TEXT);
  }

  private IElementType cdata() {
    if (startsWith("]]>")) return token(3, CDATA_END, TAG_TEXT);
    int close = indexOf("]]>", myStart);
    return token((close < 0 ? myBufferEnd : close) - myStart, XML_TAG_CONTENT, CDATA);
  }

  private int afterElement() {
    return myDepth > 0 && myStack[myDepth - 1] == ELEMENT ? TAG_TEXT : AFTER_OPERAND;
  }

  private int entityEnd(int i) {
    int j = i + 1;
    if (at(j) == '#') j++;
    int nameStart = j;
    while (j < myBufferEnd && Character.isLetterOrDigit(at(j))) j++;
    return j > nameStart && at(j) == ';' ? j + 1 : -1;
  }

  private int xmlNameEnd(int i) {
    i = identifierEnd(i);
    while (i < myBufferEnd) {
      char c = at(i);
      if (c == '-') i++;
      else if ((c == '.' || c == ':') && isIdentifierStart(at(i + 1))) i = identifierEnd(i + 1);
      else if (isIdentifierPart(c)) i = identifierEnd(i);
      else break;
    }
    return i;
  }

  private int identifierEnd(int i) {
    while (i < myBufferEnd) {
      char c = at(i);
      if (isIdentifierPart(c)) {
        i++;
      }
      else if (c == '\\') {
        int end = unicodeEscapeEnd(i);
        if (end < 0) break;
        i = end;
      }
      else {
        break;
      }
    }
    return i;
  }

  /** The end of a \\uXXXX or \\u{X...} escape starting at i, or -1. */
  private int unicodeEscapeEnd(int i) {
    if (at(i) != '\\' || at(i + 1) != 'u') return -1;
    if (at(i + 2) == '{') {
      int j = i + 3;
      while (Character.digit(at(j), 16) >= 0) j++;
      return j > i + 3 && at(j) == '}' ? j + 1 : -1;
    }
    for (int j = i + 2; j < i + 6; j++) {
      if (Character.digit(at(j), 16) < 0) return -1;
    }
    return i + 6;
  }

  private IElementType token(int length, IElementType type, int nextState) {
    myEnd = Math.min(myStart + length, myBufferEnd);
    myState = nextState;
    return type;
  }

  private void push(int context) {
    if (myDepth == myStack.length) {
      int[] stack = new int[myDepth * 2];
      System.arraycopy(myStack, 0, stack, 0, myDepth);
      myStack = stack;
    }
    myStack[myDepth++] = context;
  }

  private void pop() {
    if (myDepth > 0) myDepth--;
  }

  private char at(int i) {
    return i < myBufferEnd ? myBuffer.charAt(i) : '\0';
  }

  private boolean startsWith(String s) {
    if (myStart + s.length() > myBufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(myStart + i) != s.charAt(i)) return false;
    }
    return true;
  }

  private int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= myBufferEnd; i++) {
      int j = 0;
      while (j < s.length() && myBuffer.charAt(i + j) == s.charAt(j)) j++;
      if (j == s.length()) return i;
    }
    return -1;
  }

  private int lineEnd(int i) {
    while (i < myBufferEnd && !isLineTerminator(at(i))) i++;
    return i;
  }

  /** The end of the line terminator at i, or -1 if there is none. */
  private int lineTerminatorEnd(int i) {
    if (i >= myBufferEnd || !isLineTerminator(at(i))) return -1;
    return at(i) == '\r' && at(i + 1) == '\n' ? i + 2 : i + 1;
  }

  private int skipWhiteSpace(int i) {
    while (i < myBufferEnd && isWhiteSpace(at(i))) i++;
    return i;
  }

  private static boolean isLineTerminator(char c) {
    return c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029';
  }

  private static boolean isWhiteSpace(char c) {
    return c == ' ' || c == '\t' || c == '\u000B' || c == '\f' || c == '\u00A0' || c == '\uFEFF' ||
           isLineTerminator(c) || Character.getType(c) == Character.SPACE_SEPARATOR;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isIdentifierStart(char c) {
    return c == '$' || c == '_' || Character.isLetter(c) || Character.getType(c) == Character.LETTER_NUMBER;
  }

  private static boolean isIdentifierPart(char c) {
    return isIdentifierStart(c) || c == '\u200C' || c == '\u200D' ||
           Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c);
  }
}
