// Stand-in for the host platform: adapts a FlexLexer to the Lexer interface, reading one token ahead on demand.
package com.intellij.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText = "";
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;
  private boolean myLocated;
  private boolean myFailed;

  public FlexAdapter(@NotNull FlexLexer flex) {
    myFlex = flex;
  }

  public FlexLexer getFlex() {
    return myFlex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFailed = false;
    myLocated = false;
    myTokenType = null;
    myFlex.reset(myText, startOffset, endOffset, initialState);
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myLocated = false;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  protected void locateToken() {
    if (myLocated) return;
    myLocated = true;
    myTokenStart = myTokenEnd;
    if (myFailed) {
      myTokenType = null;
      return;
    }
    myState = myFlex.yystate();
    try {
      myTokenType = myFlex.advance();
      myTokenEnd = myTokenType == null ? myBufferEnd : myFlex.getTokenEnd();
      if (myTokenType == null) myTokenStart = myBufferEnd;
    }
    catch (IOException | RuntimeException e) {
      // a lexer that cannot go on yields the rest of the text as one bad token
      myFailed = true;
      myTokenType = myTokenStart < myBufferEnd ? TokenType.BAD_CHARACTER : null;
      myTokenEnd = myBufferEnd;
    }
  }

  @Override
  public String toString() {
    return "FlexAdapter for " + myFlex.getClass().getName();
  }
}
