/*
 * After formatting, wraps a single-statement body of an if, else, for, for-in, while or do-while
 * statement in braces when the brace-forcing options of the element's language dialect ask for it,
 * then reformats the changed span. Both processElement and processText hand each element and range
 * to processJS, which builds a one-use JSBraceEnforcer. The enforcer walks the tree and swaps
 * bodies for blocks through replaceWithBlock, while a PostFormatProcessorHelper tracks the result
 * range as the text grows. Only if something was replaced does it unblock the document and
 * reformat that range; the walk itself runs inside performActionWithFormatterDisabled.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessorHelper;

import org.jetbrains.annotations.NotNull;

final class JSBracePostFormatProcessor implements PostFormatProcessor {
  /**
   * Visitor that carries the state of one run: the settings, the result range kept by the helper,
   * and whether any edit was made.
   */
  private static class JSBraceEnforcer extends JSRecursiveElementVisitor {
    private final CommonCodeStyleSettings mySettings;
    private final PostFormatProcessorHelper myPostFormatProcessor;
    private final PsiElement jsRootElement;
    private final Project myProject;
    /**
     * Set only by replaceWithBlock; while it is false, processElementRange neither unblocks the
     * document nor reformats.
     */
    private boolean changed;

    JSBraceEnforcer(@NotNull CodeStyleSettings settings, @NotNull PsiElement element, @NotNull TextRange rangeToReformat) {
      myProject = element.getProject();
      jsRootElement = element;
      mySettings = settings.getCommonSettings(JSLanguageUtil.getLanguageDialect(element));
      myPostFormatProcessor = new PostFormatProcessorHelper(mySettings);
      // The result range starts as the range to reformat and is adjusted after each replacement.
      myPostFormatProcessor.setResultTextRange(rangeToReformat);
    }

    @Override public void visitJSIfStatement(@NotNull JSIfStatement node) {
      // A statement wholly outside the range is skipped, and so are the statements nested in it,
      // because super is not called.
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        // Nested statements are visited first, so inner bodies are already rewritten before this
        // statement's branches are checked.
        super.visitJSIfStatement(node);
        processStatement(node, node.getThenBranch() , mySettings.IF_BRACE_FORCE);
        // with special else-if treatment an "else if" branch is left without braces
        if (!(node.getElseBranch() instanceof JSIfStatement) || !mySettings.SPECIAL_ELSE_IF_TREATMENT) {
          // A null else branch is ignored in processStatement; with SPECIAL_ELSE_IF_TREATMENT off,
          // "else if (b) x();" becomes an else with a braced if inside.
          processStatement(node, node.getElseBranch(), mySettings.IF_BRACE_FORCE);
        }
      }
    }

    @Override public void visitJSDoWhileStatement(@NotNull JSDoWhileStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSDoWhileStatement(node);
        processStatement(node, node.getBody(), mySettings.DOWHILE_BRACE_FORCE);
      }
    }

    @Override public void visitJSWhileStatement(@NotNull JSWhileStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSWhileStatement(node);
        processStatement(node, node.getBody(), mySettings.WHILE_BRACE_FORCE);
      }
    }

    @Override public void visitJSForStatement(@NotNull JSForStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSForStatement(node);
        processStatement(node, node.getBody(), mySettings.FOR_BRACE_FORCE);
      }
    }

    @Override public void visitJSForInStatement(@NotNull JSForInStatement node) {
      if (myPostFormatProcessor.isElementPartlyInRange(node)) {
        super.visitJSForInStatement(node);
        processStatement(node, node.getBody(), mySettings.FOR_BRACE_FORCE);
      }
    }

    /**
     * Leaves a missing body or one that is already a block alone; options holds one of the
     * FORCE_BRACES constants, e.g. with FORCE_BRACES_IF_MULTILINE "if (a) b();" on one line stays
     * as it is, but the same statement split over two lines gets braces.
     */
    private void processStatement(final JSStatement statement,
                                  final JSStatement blockCandidate,
                                  final int options) {
      if (blockCandidate instanceof JSBlockStatement || blockCandidate == null) {
        return;
      }

      // && binds tighter than ||, so the multiline check applies only to the IF_MULTILINE option.
      if (options == CommonCodeStyleSettings.FORCE_BRACES_ALWAYS ||
          options == CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE && PostFormatProcessorHelper.isMultiline(statement)
        ) {
        replaceWithBlock(statement, blockCandidate);
      }
    }

    private void replaceWithBlock(@NotNull final JSStatement parent, final JSStatement blockCandidate) {
      assert (parent.isValid());

      // A body that is only partly inside the range is left untouched, even though its parent
      // statement is in range.
      if (!myPostFormatProcessor.isElementFullyInRange(blockCandidate)) {
        return;
      }

      final String text = blockCandidate.getText();
      // The newline puts the closing brace on its own line, e.g. "b();" becomes "{b();\n}"; the
      // reformat afterwards sets the indentation.
      final String blockText = "{" + text + "\n}";

      // Length before the edit, needed to tell the helper how much the statement changed.
      int oldTextLength = parent.getTextLength();

      ASTNode newChild = JSChangeUtil.createJSTreeFromTextWithContext(blockText, parent);

      // If the text cannot be parsed into a node, the statement is not changed.
      if (newChild == null) return;

      ASTNode parentNode = parent.getNode();
      // Whitespace next to the old body is dropped so the new block starts right after the header;
      // the later reformat decides the spacing.
      removeIfWhitespace(blockCandidate.getNextSibling());
      removeIfWhitespace(blockCandidate.getPrevSibling());
      CodeEditUtil.replaceChild(parentNode, blockCandidate.getNode(), newChild);
      // E.g. "if (a) b();" is 11 characters and becomes "if (a){b();\n}" at 13, so the helper gets
      // 11 and 13.
      myPostFormatProcessor.updateResultRange(oldTextLength, parent.getTextLength());
      changed = true;
    }

    /**
     * Does no work unless at least one of the four brace options differs from DO_NOT_FORCE; in
     * every case returns the helper's current result range.
     */
    public TextRange processElementRange() {
      if (mySettings.IF_BRACE_FORCE != CommonCodeStyleSettings.DO_NOT_FORCE ||
          mySettings.FOR_BRACE_FORCE != CommonCodeStyleSettings.DO_NOT_FORCE ||
          mySettings.WHILE_BRACE_FORCE != CommonCodeStyleSettings.DO_NOT_FORCE ||
          mySettings.DOWHILE_BRACE_FORCE != CommonCodeStyleSettings.DO_NOT_FORCE
         ) {
        CodeStyleManager styleManager = CodeStyleManager.getInstance(myProject);
        styleManager.performActionWithFormatterDisabled(() -> {
          jsRootElement.accept(this);
          if (!changed) {
            return;
          }
          TextRange range = myPostFormatProcessor.getResultTextRange();
          PsiDocumentManager manager = PsiDocumentManager.getInstance(myProject);
          Document document = jsRootElement.getContainingFile().getViewProvider().getDocument();
          // With no document the PSI edits remain, but no reformat is run.
          if (document != null) {
            // PSI edits leave the document blocked; it must be synced and unblocked before
            // reformatRange can work on it.
            manager.doPostponedOperationsAndUnblockDocument(document);
            styleManager.reformatRange(jsRootElement, range.getStartOffset(), range.getEndOffset(), true);
          }
        });
      }
      return myPostFormatProcessor.getResultTextRange();
    }
  }

  @Override
  public @NotNull PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    final PsiElement element = PostFormatProcessorUtil.processElement(source, (element1, rangeToReformat) -> processJS(settings, element1, rangeToReformat));
    return element;
  }

  @Override
  public @NotNull TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    final TextRange range = PostFormatProcessorUtil.processText(source, rangeToReformat, (element, rangeToReformat1) -> processJS(settings, element, rangeToReformat1));
    return range;
  }

  /**
   * A fresh enforcer per call keeps the changed flag and result range from leaking between
   * elements.
   */
  private static @NotNull TextRange processJS(final @NotNull CodeStyleSettings settings, final PsiElement element, final TextRange rangeToReformat) {
    JSBraceEnforcer jsBraceEnforcer = new JSBraceEnforcer(settings, element, rangeToReformat);
    final TextRange range = jsBraceEnforcer.processElementRange();
    return range;
  }

  /**
   * A null sibling fails the instanceof check and is ignored.
   */
  private static void removeIfWhitespace(PsiElement sibling) {
    if (sibling instanceof PsiWhiteSpace) {
      CodeEditUtil.removeChild(sibling.getParent().getNode(), sibling.getNode());
    }
  }

}
