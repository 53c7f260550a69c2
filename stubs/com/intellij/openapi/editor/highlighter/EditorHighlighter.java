// Stand-in for the host platform: splits an editor's text into highlighting tokens.
package com.intellij.openapi.editor.highlighter;

import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  void setText(@NotNull CharSequence text);

  /** An iterator at the token that holds the offset (the last token for an offset at the end). */
  @NotNull HighlighterIterator createIterator(int startOffset);
}
