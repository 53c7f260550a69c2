// Stand-in for the host platform: proposes the ranges that "extend selection" steps through for an element.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendWordSelectionHandlerBase {
  public abstract boolean canSelect(@NotNull PsiElement e);

  /** The element's range, and that range grown to whole lines when only blanks stand beside it on its lines. */
  public @Nullable List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    TextRange range = e.getTextRange();
    List<TextRange> ranges = expandToWholeLine(editorText, range);
    if (ranges.size() == 1 && ranges.contains(range)) return new ArrayList<>();
    return ranges;
  }

  /** Ranges shorter than this are not offered when the element is the one at the caret. */
  public int getMinimalTextRangeLength(@NotNull PsiElement element, @NotNull CharSequence text, int cursorOffset) {
    return 0;
  }

  public static @NotNull List<TextRange> expandToWholeLine(@NotNull CharSequence text, @Nullable TextRange range) {
    List<TextRange> result = new ArrayList<>();
    if (range == null) return result;
    result.add(range);
    int start = range.getStartOffset();
    while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
    int end = range.getEndOffset();
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    boolean lineStart = start == 0 || text.charAt(start - 1) == '\n';
    boolean lineEnd = end == text.length() || text.charAt(end) == '\n' || text.charAt(end) == '\r';
    if (lineStart && lineEnd) {
      if (end < text.length() && text.charAt(end) == '\r') end++;
      if (end < text.length() && text.charAt(end) == '\n') end++;
      TextRange wholeLines = new TextRange(start, end);
      if (!wholeLines.equals(range)) result.add(wholeLines);
    }
    return result;
  }
}
