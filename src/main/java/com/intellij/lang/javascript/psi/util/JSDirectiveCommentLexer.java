/*
 * Wraps another lexer and relabels C-style block comments whose text starts with a known directive
 * word as a separate directive-comment token type; every other token, and all positions and
 * advancing, come unchanged from the delegate.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

public final class JSDirectiveCommentLexer extends DelegateLexer {
  private static final IElementType DIRECTIVE_COMMENT = new JSElementType("DIRECTIVE_COMMENT");

  public JSDirectiveCommentLexer(Lexer delegate) {
    super(delegate);
  }

  @Override
  public IElementType getTokenType() {
    IElementType tokenType = super.getTokenType();
    if (JSDirectiveCommentUtil.isDirectiveCommentTokenType(tokenType)) {
      CharSequence tokenSeq = getTokenSequence();
      if (JSDirectiveCommentUtil.isDirectiveComment(tokenSeq)) {
        return DIRECTIVE_COMMENT;
      }
    }
    return tokenType;
  }
}
