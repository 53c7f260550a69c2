// Stand-in for the host platform: a saved lexer position (offset and state) to come back to.
package com.intellij.lexer;

public interface LexerPosition {
  int getOffset();

  int getState();
}
