// Stand-in for the host platform: a lexer that merges runs of the original lexer's tokens by a merge function.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class MergingLexerAdapterBase extends DelegateLexer {
  private IElementType myTokenType;
  private int myTokenStart;
  private int myState;
  private boolean myLocated;

  public MergingLexerAdapterBase(@NotNull Lexer original) {
    super(original);
  }

  public abstract MergeFunction getMergeFunction();

  public @NotNull Lexer getOriginal() {
    return getDelegate();
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myLocated = false;
  }

  private void locateToken() {
    if (myLocated) return;
    myLocated = true;
    Lexer original = getOriginal();
    myTokenType = original.getTokenType();
    myTokenStart = original.getTokenStart();
    myState = original.getState();
    if (myTokenType == null) return;
    original.advance();
    myTokenType = getMergeFunction().merge(myTokenType, original);
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenType == null ? myTokenStart : getOriginal().getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myLocated = false;
  }
}
