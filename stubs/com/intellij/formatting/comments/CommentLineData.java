// Stand-in for the host platform: one line of a comment as the comment wrapper sees it.
package com.intellij.formatting.comments;

import org.jetbrains.annotations.NotNull;

/**
 * @param column             the column the prefix starts at
 * @param indent             the whitespace before the prefix on this line (not written for the block's first line)
 * @param prefix             the comment mark with the spaces after it, such as "* " or "// "
 * @param text               the words of the line
 * @param suffix             what closes the comment on this line, such as " *&#47;", else ""
 * @param continuationPrefix the prefix of a line that this line's words wrap onto
 * @param startsParagraph    whether this line starts a paragraph rather than going on with the previous one
 */
public record CommentLineData(int column, @NotNull String indent, @NotNull String prefix, @NotNull String text,
                              @NotNull String suffix, @NotNull String continuationPrefix, boolean startsParagraph) {
  public @NotNull String render(boolean firstInBlock) {
    return (firstInBlock ? "" : indent) + prefix + text + suffix;
  }
}
