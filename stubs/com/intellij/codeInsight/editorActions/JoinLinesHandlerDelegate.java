// Stand-in for the host platform: a language's own way to join a line with the next one.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface JoinLinesHandlerDelegate {
  int CANNOT_JOIN = -1;

  /** Joins the lines around [start, end) (end of the first line, start of the second); the caret offset after, or CANNOT_JOIN. */
  int tryJoinLines(@NotNull Document document, @NotNull PsiFile file, int start, int end);
}
