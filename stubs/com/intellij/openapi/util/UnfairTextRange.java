// Stand-in for the host platform: a text range that may be empty or inverted.
package com.intellij.openapi.util;

public class UnfairTextRange extends TextRange {
  public UnfairTextRange(int startOffset, int endOffset) {
    super(startOffset, endOffset, false);
  }
}
