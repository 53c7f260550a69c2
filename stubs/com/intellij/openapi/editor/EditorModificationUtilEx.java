// Stand-in for the host platform: edits an editor's document at its caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorModificationUtilEx {
  private EditorModificationUtilEx() {
  }

  /** Replaces the selection (or inserts at the caret) with the text and leaves the caret after it. */
  public static void insertStringAtCaret(@NotNull Editor editor, @NotNull String s) {
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
    int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
    selection.removeSelection();
    editor.getDocument().replaceString(start, end, s);
    editor.getCaretModel().moveToOffset(start + s.length());
  }
}
