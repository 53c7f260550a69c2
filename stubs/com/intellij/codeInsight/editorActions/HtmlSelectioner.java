// Stand-in for the host platform: in the value of a class attribute, selects the one class name at the caret first.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class HtmlSelectioner extends ExtendWordSelectionHandlerBase {
  protected @NotNull String getClassAttributeName() {
    return "class";
  }

  @Override
  public @NotNull List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> ranges = new ArrayList<>();
    PsiElement value = e instanceof XmlAttributeValue ? e : e.getParent();
    if (value instanceof XmlAttributeValue && value.getParent() instanceof XmlAttribute attribute
        && getClassAttributeName().equals(attribute.getName())) {
      TextRange valueRange = ((XmlAttributeValue)value).getValueTextRange();
      int start = cursorOffset;
      while (start > valueRange.getStartOffset() && !Character.isWhitespace(editorText.charAt(start - 1))) start--;
      int end = cursorOffset;
      while (end < valueRange.getEndOffset() && !Character.isWhitespace(editorText.charAt(end))) end++;
      if (start < end) ranges.add(new TextRange(start, end));
      ranges.add(valueRange);
    }
    List<TextRange> own = super.select(e, editorText, cursorOffset, editor);
    if (own != null) ranges.addAll(own);
    return ranges;
  }
}
