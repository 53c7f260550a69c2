// Stand-in for the host platform: a text editor over a document, with one caret, a selection and a highlighter.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @NotNull SelectionModel getSelectionModel();

  /** The highlighter of the document's current text. */
  @NotNull EditorHighlighter getHighlighter();
}
