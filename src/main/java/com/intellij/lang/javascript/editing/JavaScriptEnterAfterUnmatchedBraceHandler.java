/*
 * Adapts the platform's handling of Enter after an unmatched brace to JavaScript dialects. Files
 * with no detected dialect are left alone; for the rest, the code chooses where the automatically
 * added closing brace goes. getRBraceOffset decides between closing right at the caret and
 * delegating to the base search. The inside-element override refines that search for comma
 * expressions and for chained properties.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.editorActions.enter.EnterAfterUnmatchedBraceHandler;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;

public class JavaScriptEnterAfterUnmatchedBraceHandler extends EnterAfterUnmatchedBraceHandler {
  @Override
  public Result preprocessEnter(@NotNull PsiFile file,
                                @NotNull Editor editor,
                                @NotNull Ref<Integer> caretOffsetRef,
                                @NotNull Ref<Integer> caretAdvance,
                                @NotNull DataContext dataContext,
                                EditorActionHandler originalHandler) {
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(file);
    // Files with no detected JavaScript dialect skip this handler and let the other Enter handlers
    // run.
    if (dialect == null) return Result.Continue;
    return super.preprocessEnter(file, editor, caretOffsetRef, caretAdvance, dataContext, originalHandler);
  }

  @Override
  protected int getRBraceOffset(@NotNull PsiFile file, @NotNull Editor editor, int caretOffset) {
    @NotNull final CharSequence text = editor.getDocument().getCharsSequence();
    // Spaces and tabs after the caret are skipped so the check below sees the first real
    // character.
    int offset = CharArrayUtil.shiftForward(text, caretOffset, " \t");

    // when caret before any closing brace, comma or semicolon - just do indent
    int fileLength = text.length();
    // If that character is one of ) ] ; , % ? or starts a "</" closing tag, the brace goes right
    // there; otherwise the base class computes the offset from the surrounding code, using the
    // second value of its pair.
    if (offset < fileLength &&  ")];,%?".indexOf(text.charAt(offset)) < 0 &&
        !(text.charAt(offset) == '<' && offset + 1 < fileLength && text.charAt(offset + 1) == '/')) {
      offset = calculateOffsetToInsertClosingBrace(file, text, offset).second;
    }
    // Keeps the result from pointing past the end of the document.
    return Math.min(offset, fileLength);
  }

  @Override
  protected int calculateOffsetToInsertClosingBraceInsideElement(PsiElement elementInOuterBlock) {
    // For a statement such as "a, b", the brace goes right after the left operand "a".
    if (elementInOuterBlock instanceof JSExpressionStatement) {
      final JSExpression expression = ((JSExpressionStatement)elementInOuterBlock).getExpression();
      if (expression instanceof JSCommaExpression) {
        final JSExpression lOperand = ((JSCommaExpression)expression).getLOperand();
        if (lOperand != null) {
          return lOperand.getTextRange().getEndOffset();
        }
      }
    }
    if (elementInOuterBlock instanceof JSProperty) {
      PsiElement next = elementInOuterBlock.getNextSibling();
      // When the next sibling is a property whose text starts with '.', the brace goes after it.
      // If this property's text contains '(' and the leaf after that sibling is ')', the brace
      // goes after that ')' instead.
      if (next instanceof JSProperty && next.getText().startsWith(".")) {
        ASTNode nextDotLeaf = TreeUtil.nextLeaf(next.getNode());
        if (nextDotLeaf != null &&
            nextDotLeaf.getElementType() == JSTokenTypes.RPAR &&
            elementInOuterBlock.textContains('(')) {
          return nextDotLeaf.getTextRange().getEndOffset();
        }
        else {
          return next.getTextRange().getEndOffset();
        }
      }
    }
    // Every other element keeps the base class placement.
    return super.calculateOffsetToInsertClosingBraceInsideElement(elementInOuterBlock);
  }
}
