// Stand-in for the host platform: the range a post-format pass works in, and how its edits, made in text order,
// move the offsets after them.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostFormatProcessorHelper {
  private TextRange myResultTextRange;
  private int myDelta;

  /** The settings of the language the pass works on; tracking ranges needs none of them. */
  public PostFormatProcessorHelper(@Nullable CommonCodeStyleSettings settings) {
  }

  public void setResultTextRange(@NotNull TextRange textRange) {
    myResultTextRange = textRange;
    myDelta = 0;
  }

  public TextRange getResultTextRange() {
    return myResultTextRange;
  }

  /** An edit replaced text of oldLength by text of newLength: later offsets and the range's end move by the difference. */
  public void updateResultRange(int oldLength, int newLength) {
    if (myResultTextRange == null) return;
    int delta = newLength - oldLength;
    myDelta += delta;
    myResultTextRange = new TextRange(myResultTextRange.getStartOffset(), myResultTextRange.getEndOffset() + delta);
  }

  /** An offset of the text before the edits, as it stands after the edits made so far. */
  public int mapOffset(int sourceOffset) {
    return sourceOffset + myDelta;
  }

  public boolean isElementPartlyInRange(@NotNull PsiElement element) {
    if (myResultTextRange == null) return true;
    TextRange range = element.getTextRange();
    return range.getEndOffset() >= myResultTextRange.getStartOffset() && range.getStartOffset() <= myResultTextRange.getEndOffset();
  }

  public boolean isElementFullyInRange(@NotNull PsiElement element) {
    if (myResultTextRange == null) return true;
    return myResultTextRange.contains(element.getTextRange());
  }

  public static boolean isMultiline(@Nullable PsiElement element) {
    return element != null && element.textContains('\n');
  }
}
