// Stand-in for the host platform: splits a comment (or a run of line comments) into lines for the comment wrapper.
package com.intellij.formatting.comments;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class CommentLineDataBuilder {
  /** The lines from the first one's prefix to the end of the last one, in order. */
  public abstract @NotNull List<CommentLineData> getLines();

  /** When true, lines that are too long are split, but the lines of a paragraph are not joined. */
  public boolean isKeepLineBreaks() {
    return false;
  }
}
