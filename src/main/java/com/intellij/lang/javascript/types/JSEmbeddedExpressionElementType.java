/*
 * Element type, debug name XML_JS_SCRIPT, for one JavaScript expression embedded in markup. The
 * base class parses it with a brace remapper installed and the expression parser's
 * parseScriptExpression.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.JavaScriptParser;

import org.jetbrains.annotations.NotNull;

public final class JSEmbeddedExpressionElementType extends JSEmbeddedExpressionElementTypeBase {
  public JSEmbeddedExpressionElementType() {
    super("XML_JS_SCRIPT");
  }

  @Override
  protected void prepareBuilder(@NotNull PsiBuilder builder) {
    // braces at the very start and end of the text become XML braces
    builder.setTokenTypeRemapper((source, start, end, text) -> {
      // Only the brace at offset 0 and the one ending at the very end are remapped; in "{a ? {b:1}
      // : c}" the inner braces stay plain JavaScript braces.
      if (source == JSTokenTypes.LBRACE && start == 0) return JSTokenTypes.XML_LBRACE;
      if (source == JSTokenTypes.RBRACE && end == text.length()) return JSTokenTypes.XML_RBRACE;
      return source;
    });
  }

  @Override
  protected void doParseWithJSParser(@NotNull ASTNode chameleon, JavaScriptParser parser) {
    parser.getExpressionParser().parseScriptExpression();
  }

  @Override
  public boolean reuseCollapsedTokens() {
    return true;
  }
}
