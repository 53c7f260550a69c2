/*
 * Implements a join-lines step that, when the first line ends with an opening brace, removes the
 * braces around a block holding exactly one statement, turning "if (a) {\n foo();\n}" into "if (a)
 * foo();". tryJoinLines checks the brace, the block's parent, the code-style brace setting and the
 * block's contents. It returns -1, the delegate's value for not handled, as soon as any check
 * fails. On success it returns the start offset of the inserted statement. The two helpers decide
 * which parents may lose their braces and which force-brace option applies to them.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.JoinLinesHandlerDelegate;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBlockJoinLinesHandler implements JoinLinesHandlerDelegate {
  private static final Logger LOG = Logger.getInstance(JSBlockJoinLinesHandler.class);

  @Override
  public int tryJoinLines(@NotNull Document document, @NotNull PsiFile psiFile, int start /*end of first line*/, int end /*start of second line*/) {
    // The element at start must be the '{' token itself; anything else there, such as a comment,
    // stops the join.
    PsiElement element1 = psiFile.findElementAt(start);
    PsiElement element2 = psiFile.findElementAt(end);

    if (element1 == null || element2 == null) {
      return -1;
    }

    if (!(element1 instanceof LeafPsiElement && ((LeafPsiElement)element1).getElementType() == JSTokenTypes.LBRACE)) {
      return -1;
    }

    PsiElement block = element1.getParent();
    if (!(block instanceof JSBlockStatement)) {
      return -1;
    }
    PsiElement parent = block.getParent();
    // Only parents where a brace-less body is valid qualify; the body of a non-arrow function is
    // rejected.
    if (!canHaveBlockWithoutBraces(parent)) {
      return -1;
    }

    // A force-braces setting of always for this statement kind means the braces must stay.
    if (getForceBraceSetting(parent) == CommonCodeStyleSettings.FORCE_BRACES_ALWAYS) {
      return -1;
    }

    // Scans the children after '{'. Whitespace is skipped, the first other element is taken, a
    // second one aborts, and the block's own '}' ends the scan. A comment counts as an element, so
    // "{ // note\n foo(); }" is left alone, as is an empty block.
    PsiElement foundStatement = null;
    for (PsiElement e = element1.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof PsiWhiteSpace) {
        continue;
      }
      if (e instanceof LeafPsiElement && ((LeafPsiElement)e).getElementType() == JSTokenTypes.RBRACE && e.getParent() == block) {
        if (foundStatement == null) return -1;
        break;
      }
      if (foundStatement != null) return -1;
      foundStatement = e;
    }

    // Rejects a lone element that is not a statement, and also a null result when the siblings ran
    // out before any element was found.
    if (!(foundStatement instanceof JSStatement)) {
      return -1;
    }

    // Without braces, a then-branch that is itself an if would take over this else, so any braced
    // then-branch followed by else is kept.
    if (parent instanceof JSIfStatement && ((JSIfStatement)parent).getThenBranch() == block && ((JSIfStatement)parent).getElseBranch() != null) {
      return -1;
    }

    // An arrow body "{ return x; }" becomes the expression body "x". A bare "return;" has no
    // expression, so it is left as is, and so is an object literal, which would read as a block.
    if (foundStatement instanceof JSReturnStatement
        && parent instanceof JSFunction && ((JSFunction)parent).isArrowFunction()) {
      JSExpression expression = ((JSReturnStatement)foundStatement).getExpression();
      if (expression == null || expression instanceof JSObjectLiteralExpression) {
        return -1;
      }
      foundStatement = expression;
    }
    try {
      // replace puts a copy of the statement or expression in place of the whole block, braces
      // included, and its start offset is returned as the caret position.
      PsiElement newStatement = block.replace(foundStatement);
      TextRange textRange = newStatement.getTextRange();
      return textRange.getStartOffset();
    }
    catch (IncorrectOperationException ioe) {
      // A failed replacement is logged and reported as not handled instead of being thrown into
      // the editor action.
      LOG.error(ioe);
      return -1;
    }
  }

  /**
   * A nested block qualifies too, so "{ { foo(); } }" can lose its inner braces.
   */
  private static boolean canHaveBlockWithoutBraces(@Nullable PsiElement parent) {
    return parent instanceof JSIfStatement ||
           parent instanceof JSLoopStatement ||
           parent instanceof JSBlockStatement ||
           parent instanceof JSFunction && ((JSFunction)parent).isArrowFunction();
  }

  private static int getForceBraceSetting(final PsiElement element) {
    final CodeStyleSettings settings = CodeStyle.getSettings(element.getContainingFile());
    // Settings are read for the element's own language dialect, so each dialect's code style
    // applies.
    final CommonCodeStyleSettings local = settings.getCommonSettings(DialectDetector.languageOfElement(element));
    // for and for-in loops share FOR_BRACE_FORCE.
    if (element instanceof JSIfStatement)
      return local.IF_BRACE_FORCE;
    else if (element instanceof JSWhileStatement)
      return local.WHILE_BRACE_FORCE;
    else if (element instanceof JSForStatement || element instanceof JSForInStatement)
      return local.FOR_BRACE_FORCE;
    else if (element instanceof JSDoWhileStatement)
      return local.DOWHILE_BRACE_FORCE;

    // Any other parent, including a plain block or an arrow function, has no force option here, so
    // the check in tryJoinLines always passes for it.
    return CommonCodeStyleSettings.DO_NOT_FORCE;
  }
}
