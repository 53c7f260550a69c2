package com.intellij.lang.javascript.editing;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the typed handlers: the highlighting tokens of an editor and the dialect at an offset.
 */
public final class JavaScriptTypedHandler {
  private JavaScriptTypedHandler() {
  }

  /** An iterator at the highlighting token of the editor's current text that holds the offset. */
  public static @NotNull HighlighterIterator createHighlighterIterator(@NotNull Editor editor, int offset) {
    // Offsets below zero are clamped to zero, so a negative offset still gives an iterator at the
    // first token.
    return editor.getHighlighter().createIterator(Math.max(offset, 0));
  }

  /** True when the element at the offset, or before it at the end of the file, is in a JavaScript dialect. */
  public static boolean isJSDialectAtOffset(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // At the very end of the file the offset is past the last leaf and finds nothing, so the leaf
    // just before it decides.
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element != null && DialectDetector.languageDialectOfElement(element) != null;
  }
}
