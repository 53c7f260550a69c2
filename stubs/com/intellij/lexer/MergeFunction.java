// Stand-in for the host platform: decides how a token merges with the tokens that follow it.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface MergeFunction {
  /** Called with the original lexer just past the token of the given type; advances it over what merges in. */
  IElementType merge(IElementType type, Lexer originalLexer);
}
