package com.intellij.lang.javascript;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Splits the text of a string literal or a template part into plain runs, given the literal's own type,
 * and escape sequences, valid or not.
 */
public final class JSStringLiteralLexer extends LexerBase {
  public static final IElementType VALID_STRING_ESCAPE_TOKEN = new JSElementType("VALID_STRING_ESCAPE_TOKEN");
  public static final IElementType INVALID_CHARACTER_ESCAPE_TOKEN = new JSElementType("INVALID_CHARACTER_ESCAPE_TOKEN");
  public static final IElementType INVALID_UNICODE_ESCAPE_TOKEN = new JSElementType("INVALID_UNICODE_ESCAPE_TOKEN");

  private final IElementType myLiteralType;
  private final String myValidEscapes;
  private final boolean myCanEscapeEol;
  private final boolean myCodePointEscapes;
  private final boolean myTemplate;

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private IElementType myType;

  /**
   * @param quote             the quote of the literal, which a backslash may escape
   * @param validEscapes      characters besides b, f, n, r, t, v, the quotes and the backslash that form an escape
   * @param canEscapeEol      whether a backslash may continue the literal on the next line
   * @param codePointEscapes  whether \\u{...} is an escape
   * @param template          whether the text is a template part, where octal escapes are not allowed
   */
  public JSStringLiteralLexer(char quote, IElementType literalType, String validEscapes, boolean canEscapeEol,
                              boolean codePointEscapes, boolean template) {
    myLiteralType = literalType;
    // Both quote kinds always escape, plus the given quote; "ab" adds a and b.
    myValidEscapes = "bfnrtv\\'\"" + quote + validEscapes;
    myCanEscapeEol = canEscapeEol;
    myCodePointEscapes = codePointEscapes;
    myTemplate = template;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = startOffset;
    myBufferEnd = endOffset;
    // Lexes the first token at once, so getTokenType is ready after start.
    advance();
  }

  @Override
  public void advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) {
      myType = null;
      return;
    }
    if (at(myStart) != '\\') {
      int i = myStart;
      while (i < myBufferEnd && at(i) != '\\') i++;
      set(i, myLiteralType);
      return;
    }
    char c = at(myStart + 1);
    // Reading c first is harmless, since at gives '\0' past the end; a lone trailing backslash
    // becomes a one-character invalid token.
    if (myStart + 1 >= myBufferEnd) {
      set(myStart + 1, INVALID_CHARACTER_ESCAPE_TOKEN);
    }
    else if (c == 'x') {
      // Exactly two hex digits are valid; otherwise only the backslash and x form the invalid
      // token, and "\x4g" leaves "4g" as plain text.
      int end = hexEnd(myStart + 2, 2);
      set(end == myStart + 4 ? end : myStart + 2, end == myStart + 4 ? VALID_STRING_ESCAPE_TOKEN : INVALID_CHARACTER_ESCAPE_TOKEN);
    }
    else if (c == 'u') {
      unicodeEscape();
    }
    else if (c >= '0' && c <= '9') {
      // A zero not followed by a digit is the null escape, valid even in templates. Octal escapes
      // take at most three digits, so "\1234" gives "\123", then "4".
      boolean nul = c == '0' && !Character.isDigit(at(myStart + 2));
      if (nul || !myTemplate && c <= '7') {
        int i = myStart + 2;
        while (!nul && i < myStart + 4 && at(i) >= '0' && at(i) <= '7') i++;
        set(i, VALID_STRING_ESCAPE_TOKEN);
      }
      else {
        set(myStart + 2, myTemplate ? INVALID_CHARACTER_ESCAPE_TOKEN : VALID_STRING_ESCAPE_TOKEN);
      }
    }
    else if (c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029') {
      // A CR LF pair is one line terminator and is consumed whole.
      int end = c == '\r' && at(myStart + 2) == '\n' ? myStart + 3 : myStart + 2;
      set(end, myCanEscapeEol ? VALID_STRING_ESCAPE_TOKEN : INVALID_CHARACTER_ESCAPE_TOKEN);
    }
    else {
      set(myStart + 2, myValidEscapes.indexOf(c) >= 0 ? VALID_STRING_ESCAPE_TOKEN : INVALID_CHARACTER_ESCAPE_TOKEN);
    }
  }

  private void unicodeEscape() {
    if (at(myStart + 2) == '{' && myCodePointEscapes) {
      int i = myStart + 3;
      long value = 0;
      while (Character.digit(at(i), 16) >= 0 && value <= 0x10FFFF) value = value * 16 + Character.digit(at(i++), 16);
      // At least one digit and the closing brace are needed.
      boolean valid = i > myStart + 3 && at(i) == '}' && value <= 0x10FFFF;
      set(valid ? i + 1 : i, valid ? VALID_STRING_ESCAPE_TOKEN : INVALID_UNICODE_ESCAPE_TOKEN);
      return;
    }
    // Fewer than four hex digits end the invalid token after the last one read.
    int end = hexEnd(myStart + 2, 4);
    set(end, end == myStart + 6 ? VALID_STRING_ESCAPE_TOKEN : INVALID_UNICODE_ESCAPE_TOKEN);
  }

  private int hexEnd(int i, int count) {
    int end = i;
    while (end < i + count && Character.digit(at(end), 16) >= 0) end++;
    return end;
  }

  private void set(int end, IElementType type) {
    // Clamped, because escape ends may be computed past the buffer end.
    myEnd = Math.min(end, myBufferEnd);
    myType = type;
  }

  private char at(int i) {
    return i < myBufferEnd ? myBuffer.charAt(i) : '\0';
  }

  @Override
  public int getState() {
    // No state carries from token to token, so lexing can restart at any token start.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myType;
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
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
