package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

import static com.intellij.lang.javascript.JSDocTokenTypes.*;

/**
 * The lexer of a JSDoc comment, written by hand in the form of a generated one. A tag stands at the
 * start of a line; the type in braces after it is lexed by a JavaScript lexer in JSDoc types mode,
 * or, in highlight mode, kept as one piece of comment data.
 */
public final class _JSDocLexer implements FlexLexer {
  public static final int YYINITIAL = 0;
  /** At the start of a line, where a leading asterisk and a tag may stand. */
  public static final int LINE_START = 1;
  /** After the leading asterisk of a line, where a tag may stand. */
  public static final int LINE_BODY = 2;
  public static final int DATA = 3;
  /** After the name of a block tag, where a '{' opens its type. */
  public static final int AFTER_TAG = 4;
  public static final int TYPE = 5;
  /** After the '{' of an inline tag. */
  public static final int INLINE_TAG = 6;

  private final boolean myHighlightMode;
  private final _JavaScriptLexer myTypeLexer;

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  /** Where the closing star and slash of the comment begin. */
  private int myBodyEnd;
  private int myState;
  private int myTypeState;
  private int myTypeDepth;
  private boolean myInInlineTag;

  public _JSDocLexer(boolean highlightMode) {
    myHighlightMode = highlightMode;
    // Only the parsing mode lexes types, so highlight mode makes no type lexer.
    myTypeLexer = highlightMode ? null : DialectOptionHolder.ECMA_6.createLexer(false, true);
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

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myBodyEnd = end - start >= 2 && buf.charAt(end - 2) == '*' && buf.charAt(end - 1) == '/' ? end - 2 : end;
    myState = initialState;
    myTypeDepth = 0;
    myInInlineTag = false;
  }

  @Override
  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    // Checked before any state, so the closing star and slash always make one token of their own.
    if (myStart == myBodyEnd) return token(myBufferEnd - myStart, DOC_COMMENT_END, DATA);
    if (myState == YYINITIAL) {
      if (startsWith("/**")) return token(3, DOC_COMMENT_START, LINE_START);
      myState = LINE_START;
    }
    char c = at(myStart);
    // Whitespace comes before the state switch; a line break in it returns to LINE_START, so the
    // next star is a leading asterisk.
    if (isWhiteSpace(c)) return whiteSpace();
    switch (myState) {
      case LINE_START:
        if (c == '*') return token(1, DOC_COMMENT_LEADING_ASTERISK, LINE_BODY);
        // fall through
      case LINE_BODY:
        // A lone '@' not followed by a name character is plain data.
        if (c == '@' && isTagNamePart(at(myStart + 1))) return token(tagNameEnd(myStart + 1) - myStart, DOC_TAG_NAME, AFTER_TAG);
        break;
      case AFTER_TAG:
        // "{@" after a tag opens an inline tag, not a type.
        if (c == '{' && at(myStart + 1) != '@') return type();
        break;
      case TYPE:
        return typeToken();
      case INLINE_TAG:
        if (c == '@' && isTagNamePart(at(myStart + 1))) return token(tagNameEnd(myStart + 1) - myStart, DOC_TAG_NAME, DATA);
        break;
    }
    if (c == '{' && at(myStart + 1) == '@') {
      myInInlineTag = true;
      return token(1, DOC_INLINE_TAG_START, INLINE_TAG);
    }
    // One flag, not a depth: with inline tags nested, the first '}' closes the inline tag.
    if (c == '}' && myInInlineTag) {
      myInInlineTag = false;
      return token(1, DOC_INLINE_TAG_END, DATA);
    }
    int i = myStart + 1;
    while (i < myBodyEnd && !isWhiteSpace(at(i)) && !(at(i) == '{' && at(i + 1) == '@') && !(at(i) == '}' && myInInlineTag)) i++;
    return token(i - myStart, DOC_COMMENT_DATA, DATA);
  }

  private IElementType whiteSpace() {
    boolean newLine = false;
    int i = myStart;
    while (i < myBodyEnd && isWhiteSpace(at(i))) {
      newLine |= at(i) == '\n' || at(i) == '\r';
      i++;
    }
    if (myState == TYPE) {
      // On a new line inside a type, the leading asterisk and the blanks after it join the
      // whitespace, so the type lexer never sees the asterisk and a type may span lines.
      if (newLine && i < myBodyEnd && at(i) == '*') {
        i++;
        while (i < myBodyEnd && (at(i) == ' ' || at(i) == '\t')) i++;
        return token(i - myStart, DOC_WHITESPACE, TYPE);
      }
      return token(i - myStart, JSTokenTypes.WHITE_SPACE, TYPE);
    }
    return token(i - myStart, JSTokenTypes.WHITE_SPACE, newLine ? LINE_START : myState);
  }

  /**
   * The '{' that opens the type of a tag: in highlight mode the whole type is one piece of data.
   */
  private IElementType type() {
    if (myHighlightMode) {
      // Braces are counted; an unclosed type runs to the body end, and "{Array<{a: 1}>}" is one
      // token.
      int depth = 0;
      int i = myStart;
      while (i < myBodyEnd) {
        char c = at(i++);
        if (c == '{') depth++;
        else if (c == '}' && --depth == 0) break;
      }
      return token(i - myStart, DOC_COMMENT_DATA, DATA);
    }
    myTypeDepth = 1;
    myTypeState = _JavaScriptLexer.YYINITIAL;
    // The type lexer's reset keeps its stack of open contexts, so anything left from an earlier
    // type is cleared here.
    myTypeLexer.clearState();
    return token(1, JSTokenTypes.LBRACE, TYPE);
  }

  private IElementType typeToken() {
    // The type lexer is restarted at each token with its saved state and is bounded by the body
    // end, so it never reads the closing star and slash.
    myTypeLexer.reset(myBuffer, myStart, myBodyEnd, myTypeState);
    IElementType type = myTypeLexer.advance();
    myTypeState = myTypeLexer.yystate();
    int state = TYPE;
    // Nested braces raise the depth; the brace that brings it back to zero ends the type.
    if (type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACE_OR) {
      myTypeDepth++;
    }
    else if ((type == JSTokenTypes.RBRACE || type == JSTokenTypes.OR_RBRACE) && --myTypeDepth == 0) {
      state = DATA;
    }
    return token(myTypeLexer.getTokenEnd() - myStart, type, state);
  }

  private IElementType token(int length, IElementType type, int nextState) {
    myEnd = Math.min(myStart + length, myBufferEnd);
    myState = nextState;
    return type;
  }

  private int tagNameEnd(int i) {
    while (i < myBodyEnd && isTagNamePart(at(i))) i++;
    return i;
  }

  private static boolean isTagNamePart(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '-';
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

  private static boolean isWhiteSpace(char c) {
    return Character.isWhitespace(c) || c == '\u00A0';
  }
}
