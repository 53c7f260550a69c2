/*
 * Supplies the element type and highlighting lexer for Flow code embedded in HTML script content.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.lang.HtmlScriptContentProvider;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public class FlowJSScriptContentProvider implements HtmlScriptContentProvider {
  @Override
  public IElementType getScriptElementType() {
    return JSElementTypes.FLOW_EMBEDDED_CONTENT;
  }

  @Override
  public @Nullable Lexer getHighlightingLexer() {
    // The lexer comes from the Flow dialect's syntax highlighter, obtained with no project or file
    // context.
    return SyntaxHighlighterFactory.getSyntaxHighlighter(JSLanguageLevel.FLOW.getDialect(), null, null).getHighlightingLexer();
  }
}
