// Stand-in for the host platform: on Enter right after a '{' that no '}' closes, inserts the closing brace after
// the code the block should hold, then lets the default Enter indent the new line.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnterAfterUnmatchedBraceHandler implements EnterHandlerDelegate {
  @Override
  public Result preprocessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Ref<Integer> caretOffsetRef,
                                @NotNull Ref<Integer> caretAdvance, @NotNull DataContext dataContext, EditorActionHandler originalHandler) {
    int caretOffset = caretOffsetRef.get();
    Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();
    if (caretOffset == 0 || text.charAt(caretOffset - 1) != '{' || getUnmatchedLBraceCount(file) <= 0) return Result.Continue;
    int rBraceOffset = getRBraceOffset(file, editor, caretOffset);
    // the closing brace on a line of its own is indented like the line of the '{'
    int lineStart = document.getLineStartOffset(document.getLineNumber(caretOffset));
    String indent = text.subSequence(lineStart, CharArrayUtil.shiftForward(text, lineStart, " \t")).toString();
    String toInsert = rBraceOffset > caretOffset ? "\n" + indent + "}" : "}";
    document.insertString(rBraceOffset, toInsert);
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    return Result.DefaultForceIndent;
  }

  /** The '{' tokens of the file less its '}' tokens; braces inside strings and comments are not tokens of their own. */
  protected int getUnmatchedLBraceCount(@NotNull PsiFile file) {
    int balance = 0;
    for (PsiElement leaf = PsiTreeUtil.getDeepestFirst(file); leaf != null; leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf.getFirstChild() != null) continue;
      if (leaf.textMatches("{")) balance++;
      else if (leaf.textMatches("}")) balance--;
    }
    return balance;
  }

  /** Where the closing brace goes: after the element that follows the caret on its line, or at the caret. */
  protected int getRBraceOffset(@NotNull PsiFile file, @NotNull Editor editor, int caretOffset) {
    CharSequence text = editor.getDocument().getCharsSequence();
    int offset = CharArrayUtil.shiftForward(text, caretOffset, " \t");
    if (offset < text.length() && text.charAt(offset) != '\n') offset = calculateOffsetToInsertClosingBrace(file, text, offset).second;
    return Math.min(offset, text.length());
  }

  /** The outermost element that starts at the offset, and the offset after which the closing brace goes. */
  protected @NotNull Pair<PsiElement, Integer> calculateOffsetToInsertClosingBrace(@NotNull PsiFile file, @NotNull CharSequence text, int offset) {
    PsiElement element = file.findElementAt(offset);
    if (element == null || element instanceof PsiWhiteSpace || element instanceof PsiComment) return Pair.create(element, offset);
    while (element.getParent() != null && !(element.getParent() instanceof PsiFile)
           && element.getParent().getTextRange().getStartOffset() == element.getTextRange().getStartOffset()) {
      element = element.getParent();
    }
    return Pair.create(element, calculateOffsetToInsertClosingBraceInsideElement(element));
  }

  protected int calculateOffsetToInsertClosingBraceInsideElement(@Nullable PsiElement elementInOuterBlock) {
    return elementInOuterBlock == null ? 0 : elementInOuterBlock.getTextRange().getEndOffset();
  }
}
