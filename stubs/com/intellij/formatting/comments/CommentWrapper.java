// Stand-in for the host platform: wraps the lines of a comment at the right margin.
package com.intellij.formatting.comments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CommentWrapper {
  private CommentWrapper() {
  }

  /**
   * The comment's new text, where each paragraph with a line past the right margin is filled anew word by word
   * (or, keeping line breaks, only its long lines are split); null when no line is too long.
   */
  public static @Nullable String wrapCommentLines(@NotNull CommentLineDataBuilder builder, int rightMargin) {
    List<CommentLineData> lines = builder.getLines();
    List<String> result = new ArrayList<>();
    boolean changed = false;
    int i = 0;
    while (i < lines.size()) {
      int j = i + 1;
      if (!lines.get(i).text().isEmpty()) {
        while (j < lines.size() && !lines.get(j).startsParagraph() && !lines.get(j).text().isEmpty()) j++;
      }
      boolean tooLong = false;
      for (int k = i; k < j; k++) tooLong |= !lines.get(k).text().isEmpty() && width(lines.get(k)) > rightMargin;
      if (!tooLong) {
        for (int k = i; k < j; k++) result.add(lines.get(k).render(k == 0));
      }
      else if (builder.isKeepLineBreaks()) {
        for (int k = i; k < j; k++) fill(List.of(lines.get(k)), rightMargin, result, k == 0);
        changed = true;
      }
      else {
        fill(lines.subList(i, j), rightMargin, result, i == 0);
        changed = true;
      }
      i = j;
    }
    return changed ? String.join("\n", result) : null;
  }

  private static int width(CommentLineData line) {
    return line.column() + line.prefix().length() + line.text().length() + line.suffix().length();
  }

  /** Lays the words of the paragraph out from its first line on, as many to a line as the margin allows. */
  private static void fill(List<CommentLineData> paragraph, int rightMargin, List<String> result, boolean firstInBlock) {
    CommentLineData first = paragraph.get(0);
    String suffix = paragraph.get(paragraph.size() - 1).suffix();
    List<String> words = new ArrayList<>();
    for (CommentLineData line : paragraph) {
      for (String word : line.text().trim().split("\\s+")) if (!word.isEmpty()) words.add(word);
    }
    StringBuilder current = new StringBuilder(firstInBlock ? "" : first.indent()).append(first.prefix());
    int width = first.column() + first.prefix().length();
    boolean empty = true;
    for (String word : words) {
      int needed = (empty ? 0 : 1) + word.length();
      if (!empty && width + needed > rightMargin) {
        result.add(current.toString());
        current = new StringBuilder(first.indent()).append(first.continuationPrefix());
        width = first.column() + first.continuationPrefix().length();
        empty = true;
        needed = word.length();
      }
      if (!empty) current.append(' ');
      current.append(word);
      width += needed;
      empty = false;
    }
    result.add(current.append(suffix).toString());
  }
}
