// Stand-in for the host platform: language helpers for the parser definitions.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** MUST when the two tokens, written together, would not lex back as the same two tokens; MAY otherwise. */
  public static @NotNull ParserDefinition.SpaceRequirements canStickTokensTogetherByLexer(@NotNull ASTNode left, @NotNull ASTNode right,
                                                                                         @NotNull Lexer lexer) {
    String leftText = left.getText();
    String text = leftText + right.getText();
    lexer.start(text);
    if (lexer.getTokenType() != left.getElementType() || lexer.getTokenEnd() != leftText.length()) {
      return ParserDefinition.SpaceRequirements.MUST;
    }
    lexer.advance();
    if (lexer.getTokenType() != right.getElementType() || lexer.getTokenEnd() != text.length()) {
      return ParserDefinition.SpaceRequirements.MUST;
    }
    return ParserDefinition.SpaceRequirements.MAY;
  }
}
