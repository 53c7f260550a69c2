// Stand-in for the host platform: merges each run of adjacent tokens of one type in the given set into one token.
package com.intellij.lexer;

import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class MergingLexerAdapter extends MergingLexerAdapterBase {
  private final MergeFunction myMergeFunction;

  public MergingLexerAdapter(@NotNull Lexer original, @NotNull TokenSet tokensToMerge) {
    super(original);
    myMergeFunction = (type, originalLexer) -> {
      if (tokensToMerge.contains(type)) {
        while (originalLexer.getTokenType() == type) originalLexer.advance();
      }
      return type;
    };
  }

  @Override
  public MergeFunction getMergeFunction() {
    return myMergeFunction;
  }
}
