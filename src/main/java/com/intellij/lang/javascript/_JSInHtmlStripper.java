/*
 * Splits a script element's content into at most three tokens: an opening marker, the text and a
 * closing marker. State 0 means the opening marker has not yet been checked. The first advance
 * sets state 1, so an opening marker is recognized only at the start. The closing marker is found
 * after trimming trailing whitespace. It becomes a token of its own only when nothing but
 * whitespace precedes it, so the text token stops just before it.
 */
package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

/**
 * Lexes the content of a script element of a page: the markup comment or character data markers that may
 * wrap the script come out as tokens of their own, `<!--` or `<![CDATA[` at its start and `-->` or `]]>`
 * at its end, and everything between them as XML_JS_TEXT.
 */
public final class _JSInHtmlStripper implements FlexLexer {
  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;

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
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    int first = skipWhiteSpace(myStart);
    // A lexer reset with any state other than 0 never produces an opening marker token.
    if (myState == 0) {
      myState = 1;
      // The token includes any leading whitespace. For "  <!--x", first is 2 and the token ends at
      // 6.
      if (regionMatches(first, "<!--")) return token(first + 4, JSTokenTypes.XML_STYLE_COMMENT_START);
      if (regionMatches(first, "<![CDATA[")) return token(first + 9, JSTokenTypes.CDATA_START);
    }
    int last = myBufferEnd;
    while (last > myStart && Character.isWhitespace(myBuffer.charAt(last - 1))) last--;
    // For " x -->", the first call gives XML_JS_TEXT up to 3 (last 6 minus 3). The next call
    // starts at 3, finds first equal to last - 3, and emits the marker together with its trailing
    // whitespace up to the buffer end.
    if (regionMatches(last - 3, "-->") && first == last - 3) return token(myBufferEnd, JSTokenTypes.XML_STYLE_COMMENT);
    if (regionMatches(last - 3, "]]>") && first == last - 3) return token(myBufferEnd, JSTokenTypes.CDATA_END);
    // The check last - 3 > myStart keeps an empty text token from being produced before a marker
    // that starts this token.
    boolean closed = last - 3 > myStart && (regionMatches(last - 3, "-->") || regionMatches(last - 3, "]]>"));
    return token(closed ? last - 3 : myBufferEnd, JSTokenTypes.XML_JS_TEXT);
  }

  private IElementType token(int end, IElementType type) {
    myEnd = end;
    return type;
  }

  private int skipWhiteSpace(int i) {
    while (i < myBufferEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
    return i;
  }

  private boolean regionMatches(int offset, String s) {
    // Offsets before the token start or past the buffer end fail. This covers last - 3 falling
    // below myStart for short input.
    if (offset < myStart || offset + s.length() > myBufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }
}
