/*
 * After formatting, rewraps JSDoc and end-of-line comments to the right margin for JavaScript and
 * TypeScript sources whose WRAP_COMMENTS option is on. Both entry points build a JSCommentVisitor
 * that walks the source and writes rewrapped text straight into the document. Because PSI offsets
 * still describe the text before these edits until the document is committed at the end, the
 * visitor keeps a running myDelta of characters added or removed and shifts each later offset by
 * it. processText returns the input range grown by that delta, while processElement returns the
 * source itself.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.comments.CommentWrapper;
import com.intellij.formatting.comments.DocCommentLineDataBuilder;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.comments.LineCommentLineDataBuilder;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;

import org.jetbrains.annotations.NotNull;

final class JSCommentPostFormatProcessor implements PostFormatProcessor {

  @Override
  public @NotNull PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    final var language = source.getLanguage();
    // isKindOf also accepts languages derived from JavaScript or TypeScript.
    if (source.isValid() &&
        (language.isKindOf(JavascriptLanguage.INSTANCE) || language.isKindOf(JavaScriptSupportLoader.TYPESCRIPT)) &&
        shouldWrapLongLines(settings, language)) {
      return new JSCommentVisitor(settings, source, source.getProject(), language).process();
    }
    return source;
  }

  @Override
  public @NotNull TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    final var language = source.getLanguage();
    if (source.isValid() &&
        (language.isKindOf(JavascriptLanguage.INSTANCE) || language.isKindOf(JavaScriptSupportLoader.TYPESCRIPT)) &&
        shouldWrapLongLines(settings, language)) {
      return new JSCommentVisitor(settings, source, source.getProject(), language).processText(rangeToReformat);
    }
    return rangeToReformat;
  }

  private static boolean shouldWrapLongLines(@NotNull CodeStyleSettings settings, @NotNull Language language) {
    return settings.getCommonSettings(language).WRAP_COMMENTS;
  }

  /**
   * Writes to the document during the walk; offsets taken from PSI are shifted by myDelta to match
   * the edited text.
   */
  private static class JSCommentVisitor extends JSRecursiveElementVisitor {
    /**
     * Set by process or processText before the walk; only comments lying fully inside it are
     * rewrapped.
     */
    private TextRange myOriginalRange;
    private final PsiElement mySource;
    private final Document myDocument;
    /**
     * Net change in length so far, e.g. a 40-character comment rewritten as 44 adds 4, so a later
     * comment at PSI offset 100 is written at 104.
     */
    private int myDelta;
    private final Project myProject;
    private final int myRightMargin;
    private final CommonCodeStyleSettings myJsSettings;
    private final CommonCodeStyleSettings.IndentOptions myIndentOptions;

    JSCommentVisitor(@NotNull CodeStyleSettings settings, @NotNull PsiElement source, @NotNull Project project, @NotNull Language language) {
      mySource = source;
      myDocument = source.getContainingFile().getViewProvider().getDocument();
      myJsSettings = settings.getCommonSettings(language);
      myIndentOptions = myJsSettings.getIndentOptions();
      assert myIndentOptions != null;
      myRightMargin = settings.getRightMargin(language);
      myProject = project;
    }

    PsiElement process() {
      if (myDocument == null) return mySource; // without a document nothing is processed
      myOriginalRange = mySource.getTextRange();
      mySource.accept(this);

      final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
      // Commits the edits so the PSI matches the document again.
      documentManager.commitDocument(myDocument);
      return mySource;
    }

    TextRange processText(@NotNull TextRange rangeToReformat) {
      if (myDocument == null) return rangeToReformat; // without a document nothing is processed
      myOriginalRange = rangeToReformat;
      mySource.accept(this);

      final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
      documentManager.commitDocument(myDocument);
      // grown extends the end by the delta, e.g. range 0..200 with delta +6 gives 0..206, or
      // 0..197 with delta -3.
      return myOriginalRange.grown(myDelta);
    }

    @Override
    public void visitJSDocComment(@NotNull JSDocComment docComment) {
      final TextRange docRange = docComment.getTextRange();
      if (!myOriginalRange.contains(docRange)) return;
      int start = docRange.getStartOffset() + myDelta;
      int end = docRange.getEndOffset() + myDelta;
      // A null result leaves the comment as it is and adds nothing to the delta.
      String newDoc = CommentWrapper.wrapCommentLines(new DocCommentLineDataBuilder(docComment, false, myJsSettings), myRightMargin);
      if (newDoc != null) {
        int newLength = newDoc.length();
        // Uses the comment's PSI length, which is still its pre-edit length, since nothing is
        // committed yet.
        myDelta += newLength - docComment.getTextLength();
        myDocument.replaceString(start, end, newDoc);
      }
    }

    @Override
    public void visitComment(@NotNull PsiComment comment) {
      // Only end-of-line comments lying fully inside the range are handled; other comments reach
      // this method and are ignored.
      if (comment.getNode().getElementType() == JSTokenTypes.END_OF_LINE_COMMENT &&
          myOriginalRange.contains(comment.getTextRange())) {
        final LineCommentLineDataBuilder lineDataBuilder =
          new LineCommentLineDataBuilder(comment, JSTokenTypes.END_OF_LINE_COMMENT, myJsSettings, myOriginalRange);
        // A comment reported as merged with the one before it is skipped, so a run of line
        // comments is not rewritten once per line.
        if (lineDataBuilder.isMergedWithPrevious(comment)) {
          return;
        }
        if (lineDataBuilder.canMerge(comment)) {
          final String replacement = CommentWrapper.wrapCommentLines(lineDataBuilder, myRightMargin);
          if (replacement != null) {
            final TextRange originalRange = lineDataBuilder.getCommentBlockRange();
            final int start = originalRange.getStartOffset() + myDelta;
            // Both ends are shifted by the delta because earlier replacements moved the text after
            // them.
            final int end = originalRange.getEndOffset() + myDelta;
            myDocument.replaceString(start, end, replacement);
            // The delta uses the block's pre-edit length, e.g. a 60-character block rewrapped to
            // 64 adds 4.
            myDelta += replacement.length() - originalRange.getLength();
          }
        }
      }
    }
  }
}
