package com.intellij.lang.javascript.formatter.comments;

import com.intellij.formatting.comments.CommentLineData;
import com.intellij.formatting.comments.CommentLineDataBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a run of line comments into lines for the comment wrapper. The run starts at the given comment and takes
 * each following comment of the same type that stands alone on the next line at the same column (within the range,
 * when one is given). Triple-slash directives are never part of a run.
 */
public class LineCommentLineDataBuilder extends CommentLineDataBuilder {
  private final PsiComment myComment;
  private final IElementType myCommentType;
  private final @Nullable TextRange myRange;
  private final int myTabSize;
  private List<PsiComment> myBlock;

  public LineCommentLineDataBuilder(@NotNull PsiComment comment,
                                    @NotNull IElementType commentType,
                                    @NotNull CommonCodeStyleSettings settings,
                                    @Nullable TextRange range) {
    myComment = comment;
    myCommentType = commentType;
    myRange = range;
    CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions();
    // Clamped to at least 1 because width() divides by the tab size; with no indent options, a tab
    // counts as 4 columns.
    myTabSize = options != null ? Math.max(1, options.TAB_SIZE) : 4;
  }

  /**
   * Counts only '\n', so a lone '\r' is not a break. The run methods need exactly one break
   * between two comments, so a blank line ends a run.
   */
  public static int countLineBreaks(@NotNull ASTNode node) {
    int count = 0;
    CharSequence text = node.getChars();
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  /** The width of the leading whitespace of the line the comment is on. */
  public int calcBlockLineIndent(@NotNull ASTNode commentNode) {
    String line = textBeforeOnLine(commentNode.getPsi());
    int end = 0;
    while (end < line.length() && (line.charAt(end) == ' ' || line.charAt(end) == '\t')) end++;
    return width(line.substring(0, end));
  }

  /** Whether code comes before the comment on its line. */
  public boolean isAfterNonEmptyLine(@NotNull ASTNode commentNode) {
    return !textBeforeOnLine(commentNode.getPsi()).isBlank();
  }

  /** Whether the comment goes on a run that an earlier comment starts, so it was wrapped with that one. */
  public boolean isMergedWithPrevious(@NotNull PsiComment comment) {
    PsiComment previous = previousInRun(comment);
    return previous != null && canMerge(previous);
  }

  /** Whether the comment may be rewrapped: a line comment of this type, not a triple-slash directive. */
  public boolean canMerge(@NotNull PsiComment comment) {
    String text = comment.getText();
    // Triple-slash directives are kept out so they are never rewrapped. With a range, the whole
    // comment must lie inside it.
    return comment.getNode().getElementType() == myCommentType && text.startsWith("//") && !text.startsWith("///") &&
           (myRange == null || myRange.contains(comment.getTextRange()));
  }

  /** From the start of the first comment of the run to the end of its last. */
  public @NotNull TextRange getCommentBlockRange() {
    List<PsiComment> block = getBlock();
    // The run always holds at least the starting comment, so both indexes are in range.
    return new TextRange(block.get(0).getTextRange().getStartOffset(), block.get(block.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public @NotNull List<CommentLineData> getLines() {
    List<CommentLineData> lines = new ArrayList<>();
    String lineStart = textBeforeOnLine(myComment);
    // When code precedes the comment, continuation lines get spaces as wide as that code, so they
    // line up under the comment. A blank prefix is kept as written, tabs included.
    String indent = lineStart.isBlank() ? lineStart : " ".repeat(width(lineStart));
    int column = width(lineStart);
    for (PsiComment comment : getBlock()) {
      String text = comment.getText();
      // Skips the two slashes and the spaces after them. For "//   foo" the prefix is "//   " and
      // the words are "foo".
      int textStart = 2;
      while (textStart < text.length() && text.charAt(textStart) == ' ') textStart++;
      String prefix = text.substring(0, textStart);
      // A prefix longer than two holds at least one space and is reused. "//foo" continues with
      // "// ".
      String continuation = prefix.length() > 2 ? prefix : "// ";
      String words = text.substring(textStart);
      // lines.isEmpty() is true only for the first comment of the run.
      lines.add(new CommentLineData(column, indent, prefix, words, "", continuation, lines.isEmpty()));
    }
    return lines;
  }

  /**
   * Built once and cached. A starting comment that fails canMerge makes a run of itself alone.
   */
  private @NotNull List<PsiComment> getBlock() {
    if (myBlock == null) {
      myBlock = new ArrayList<>();
      myBlock.add(myComment);
      if (canMerge(myComment)) {
        // The run stops at the first comment that fails canMerge, even if a later one would pass.
        for (PsiComment next = nextInRun(myComment); next != null && canMerge(next); next = nextInRun(next)) {
          myBlock.add(next);
        }
      }
    }
    return myBlock;
  }

  /** The comment on the next line at the same column, alone on its line, when only a line break lies between. */
  private @Nullable PsiComment nextInRun(@NotNull PsiComment comment) {
    PsiElement whitespace = comment.getNextSibling();
    // The next comment must follow after exactly one line break, with nothing else between.
    if (!(whitespace instanceof PsiWhiteSpace) || countLineBreaks(whitespace.getNode()) != 1) return null;
    PsiElement next = whitespace.getNextSibling();
    // The next comment must start its own line. Only the head of a run may follow code.
    if (!(next instanceof PsiComment) || isAfterNonEmptyLine(next.getNode())) return null;
    return column(next) == column(comment) ? (PsiComment)next : null;
  }

  private @Nullable PsiComment previousInRun(@NotNull PsiComment comment) {
    PsiElement whitespace = comment.getPrevSibling();
    if (!(whitespace instanceof PsiWhiteSpace) || countLineBreaks(whitespace.getNode()) != 1) return null;
    PsiElement previous = whitespace.getPrevSibling();
    // Here it is the given comment that must start its own line; the previous one may follow code,
    // as the head of a run can.
    if (!(previous instanceof PsiComment) || isAfterNonEmptyLine(comment.getNode())) return null;
    return column(previous) == column(comment) ? (PsiComment)previous : null;
  }

  private int column(@NotNull PsiElement element) {
    return width(textBeforeOnLine(element));
  }

  private static @NotNull String textBeforeOnLine(@NotNull PsiElement element) {
    // Scans back from the element to the previous '\n', or to the file start.
    CharSequence fileText = element.getContainingFile().getText();
    int offset = element.getTextRange().getStartOffset();
    int start = offset;
    while (start > 0 && fileText.charAt(start - 1) != '\n') start--;
    return fileText.subSequence(start, offset).toString();
  }

  private int width(@NotNull String text) {
    int column = 0;
    // A tab moves to the next multiple of the tab size. With size 4, "ab\t" is 4 wide and "abcd\t"
    // is 8.
    for (int i = 0; i < text.length(); i++) column = text.charAt(i) == '\t' ? (column / myTabSize + 1) * myTabSize : column + 1;
    return column;
  }
}
