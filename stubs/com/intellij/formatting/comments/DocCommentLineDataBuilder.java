// Stand-in for the host platform: splits a doc comment (slash, two stars) into lines: the opening, the lines that
// start with a star, and the closing. Tag lines (starting with @) and the line after an empty one start paragraphs.
package com.intellij.formatting.comments;

import com.intellij.psi.PsiComment;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocCommentLineDataBuilder extends CommentLineDataBuilder {
  private static final Pattern OPENING = Pattern.compile("(/\\*\\*+\\s*)(.*)");
  private static final Pattern STAR_LINE = Pattern.compile("([ \\t]*)(\\*(?!/)\\s?)(.*)");
  private static final Pattern OTHER_LINE = Pattern.compile("([ \\t]*)(.*)");
  private static final Pattern CLOSING = Pattern.compile("(.*?)(\\s*\\*/)$");

  private final PsiComment myComment;
  private final boolean myKeepLineBreaks;
  private final int myTabSize;

  public DocCommentLineDataBuilder(@NotNull PsiComment comment, boolean keepLineBreaks, @NotNull CommonCodeStyleSettings settings) {
    myComment = comment;
    myKeepLineBreaks = keepLineBreaks;
    CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions();
    myTabSize = options != null ? Math.max(1, options.TAB_SIZE) : 4;
  }

  @Override
  public boolean isKeepLineBreaks() {
    return myKeepLineBreaks;
  }

  @Override
  public @NotNull List<CommentLineData> getLines() {
    String[] texts = myComment.getText().split("\n", -1);
    String lineStart = textBeforeOnLine();
    int column = width(lineStart);
    String indent = lineStart.isBlank() ? lineStart : " ".repeat(column);
    List<CommentLineData> lines = new ArrayList<>();
    boolean afterEmpty = true;
    for (int i = 0; i < texts.length; i++) {
      String text = texts[i];
      String lineIndent = indent;
      String prefix;
      String continuation;
      if (i == 0) {
        Matcher opening = OPENING.matcher(text);
        if (!opening.matches()) return List.of();
        prefix = opening.group(1);
        text = opening.group(2);
        continuation = " * ";
      }
      else {
        Matcher star = STAR_LINE.matcher(text);
        Matcher other = OTHER_LINE.matcher(text);
        Matcher matched = star.matches() ? star : other;
        if (!matched.matches()) return List.of();
        lineIndent = matched.group(1);
        prefix = star.matches() ? star.group(2) : "";
        text = matched.group(matched.groupCount());
        continuation = prefix.isEmpty() ? "" : prefix.endsWith(" ") ? prefix : prefix + " ";
      }
      String suffix = "";
      Matcher closing = CLOSING.matcher(text);
      if (i == texts.length - 1 && closing.matches()) {
        text = closing.group(1);
        suffix = closing.group(2);
      }
      boolean startsParagraph = afterEmpty || text.startsWith("@");
      lines.add(new CommentLineData(i == 0 ? column : width(lineIndent), lineIndent, prefix, text, suffix, continuation, startsParagraph));
      afterEmpty = text.isBlank();
    }
    return lines;
  }

  private String textBeforeOnLine() {
    CharSequence fileText = myComment.getContainingFile().getText();
    int offset = myComment.getTextRange().getStartOffset();
    int start = offset;
    while (start > 0 && fileText.charAt(start - 1) != '\n') start--;
    return fileText.subSequence(start, offset).toString();
  }

  private int width(String text) {
    int column = 0;
    for (int i = 0; i < text.length(); i++) column = text.charAt(i) == '\t' ? (column / myTabSize + 1) * myTabSize : column + 1;
    return column;
  }
}
