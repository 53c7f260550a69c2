// Stand-in for the host platform: selects the element, whole lines of it, and the word at the caret (letters, digits and
// underscores) in it.
package com.intellij.codeInsight.editorActions.wordSelection;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWordSelectioner extends ExtendWordSelectionHandlerBase {
  @Override
  public @NotNull List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    // the element's own range first, as subclasses read it
    List<TextRange> ranges = new ArrayList<>(expandToWholeLine(editorText, e.getTextRange()));
    int start = cursorOffset;
    while (start > 0 && isWordChar(editorText.charAt(start - 1))) start--;
    int end = cursorOffset;
    while (end < editorText.length() && isWordChar(editorText.charAt(end))) end++;
    if (start < end) ranges.add(new TextRange(start, end));
    int minimalLength = getMinimalTextRangeLength(e, editorText, cursorOffset);
    ranges.removeIf(range -> range.getLength() < minimalLength);
    return ranges;
  }

  private static boolean isWordChar(char c) {
    return Character.isJavaIdentifierPart(c) && c != '$';
  }
}
