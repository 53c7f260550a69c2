// Stand-in for the host platform: what a language gives for its code inside HTML script tags.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public interface HtmlScriptContentProvider {
  IElementType getScriptElementType();

  @Nullable Lexer getHighlightingLexer();
}
