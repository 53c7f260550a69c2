// Stand-in for the host platform's JSON plug-in: a lexer for JSON with comments (as tsconfig files use it).
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class JsonLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  /**
   * initialState is ignored and getState is always 0 here, where the plugin's Flex-based lexer
   * resumes in and reports its real state.
   */
  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  @Override
  public void advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      finish(TokenType.WHITE_SPACE, i);
    }
    else if (c == '/' && at(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      finish(JsonElementTypes.LINE_COMMENT, i);
    }
    else if (c == '/' && at(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(myBuffer.charAt(i) == '*' && at(i + 1) == '/')) i++;
      finish(JsonElementTypes.BLOCK_COMMENT, Math.min(myEnd, i + 2));
    }
    else if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd && myBuffer.charAt(i) != c && myBuffer.charAt(i) != '\n') i += myBuffer.charAt(i) == '\\' ? 2 : 1;
      finish(c == '"' ? JsonElementTypes.DOUBLE_QUOTED_STRING : JsonElementTypes.SINGLE_QUOTED_STRING, Math.min(myEnd, i < myEnd && myBuffer.charAt(i) == c ? i + 1 : i));
    }
    else if (c == '-' || Character.isDigit(c)) {
      i++;
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '.'
                           || (myBuffer.charAt(i) == '-' || myBuffer.charAt(i) == '+') && (at(i - 1) == 'e' || at(i - 1) == 'E'))) i++;
      finish(JsonElementTypes.NUMBER, i);
    }
    else if (Character.isJavaIdentifierStart(c)) {
      while (i < myEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      finish(word.equals("true") ? JsonElementTypes.TRUE : word.equals("false") ? JsonElementTypes.FALSE
             : word.equals("null") ? JsonElementTypes.NULL : JsonElementTypes.IDENTIFIER, i);
    }
    else {
      IElementType type = switch (c) {
        case '{' -> JsonElementTypes.L_CURLY;
        case '}' -> JsonElementTypes.R_CURLY;
        case '[' -> JsonElementTypes.L_BRACKET;
        case ']' -> JsonElementTypes.R_BRACKET;
        case ',' -> JsonElementTypes.COMMA;
        case ':' -> JsonElementTypes.COLON;
        default -> TokenType.BAD_CHARACTER;
      };
      finish(type, i + 1);
    }
  }

  private void finish(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }
}
