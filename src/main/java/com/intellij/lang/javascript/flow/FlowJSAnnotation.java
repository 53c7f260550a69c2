package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.limits.FileSizeLimit;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.CommonProcessors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSAnnotation {
  private FlowJSAnnotation() {
  }

  public static boolean hasFlowAnnotation(@NotNull PsiFile file) {
    // Only the "@flow" key counts here, while isFlowComment also accepts "@noflow".
    return file instanceof JSFile && ((JSFile)file).getPragmaFlags().containsKey("@flow");
  }

  public static boolean isFlowComment(@Nullable PsiComment element) {
    return element != null && isFlowComment(element.getText());
  }

  public static boolean isFlowComment(@NotNull String commentText) {
    // Plain substring test, so the marker may appear anywhere in the comment text.
    return commentText.contains("@flow") || commentText.contains("@noflow");
  }

  @Nullable
  public static PsiComment findFlowFlagComment(@NotNull PsiFile file) {
    // The find processor stops at the first accepted comment, and getFoundValue returns null if
    // none was found.
    final CommonProcessors.FindProcessor<PsiComment> findProcessor = new CommonProcessors.FindProcessor<>() {
      @Override
      protected boolean accept(PsiComment comment) {
        return isFlowComment(comment);
      }
    };
    JSPsiImplUtils.processTopLevelComment(file, findProcessor);
    return findProcessor.getFoundValue();
  }

  public static boolean hasFlowPrefix(@NotNull final VirtualFile file) {
    // A cached document is preferred, so unsaved edits are seen before disk content.
    final Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    final CharSequence text;
    if (document != null) {
      text = document.getCharsSequence();
    }
    else if (file instanceof LightVirtualFile) {
      text = ((LightVirtualFile)file).getContent();
    }
    else {
      if (FileSizeLimit.isTooLarge(file.getLength(), file.getExtension())) {
        return false;
      }
      text = LoadTextUtil.loadText(file);
    }
    if (text == null) {
      return false;
    }

    return hasFlowPragma(text);
  }

  public static boolean hasFlowPragma(@NotNull CharSequence text) {
    JSFlexAdapter lexer = new JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX);
    lexer.start(text, 0, text.length());

    int tokensLimit = 10;
    while (tokensLimit > 0) {
      IElementType tokenType = lexer.getTokenType();
      if (JSElementTypes.COMMENTS.contains(tokenType)) {
        --tokensLimit;
        String tokenText = lexer.getTokenText();
        if (isFlowComment(tokenText)) return true;
      }
      else if (tokenType != JSTokenTypes.WHITE_SPACE) {
        return false;
      }
      lexer.advance();
    }
    return false;
  }
}
