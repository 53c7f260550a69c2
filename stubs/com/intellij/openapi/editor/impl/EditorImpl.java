// Stand-in for the host platform: an editor over a document, with one caret, a selection and a lexer-based highlighter.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorImpl extends UserDataHolderBase implements Editor {
  private final Document myDocument;
  private final EditorHighlighter myHighlighter;
  /**
   * Caret and selection are plain offsets here. Document edits do not shift them; they are only
   * clamped to the text length. In the platform's editor, both move with text inserted or deleted
   * before them.
   */
  private int myCaret;
  private int mySelectionStart;
  private int mySelectionEnd;

  public EditorImpl(@NotNull Document document, @NotNull EditorHighlighter highlighter) {
    myDocument = document;
    myHighlighter = highlighter;
  }

  private int clamp(int offset) {
    return Math.max(0, Math.min(offset, myDocument.getTextLength()));
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @NotNull EditorHighlighter getHighlighter() {
    // Each call feeds the document's whole current text to the highlighter. The platform's editor
    // instead keeps its highlighter current through document change events and returns it as is.
    myHighlighter.setText(myDocument.getCharsSequence());
    return myHighlighter;
  }

  private final CaretModel myCaretModel = new CaretModel() {
    @Override
    public int getOffset() {
      return clamp(myCaret);
    }

    @Override
    public void moveToOffset(int offset) {
      myCaret = clamp(offset);
    }

    /** A shift within the line moves by characters; a shift of lines keeps the column, cut to the target line's length. */
    @Override
    public void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
      int offset = getOffset();
      if (lineShift != 0) {
        int line = myDocument.getLineNumber(offset);
        int column = offset - myDocument.getLineStartOffset(line);
        int target = Math.max(0, Math.min(line + lineShift, myDocument.getLineCount() - 1));
        offset = Math.min(myDocument.getLineStartOffset(target) + column, myDocument.getLineEndOffset(target));
      }
      moveToOffset(offset + columnShift);
    }
  };

  private final SelectionModel mySelectionModel = new SelectionModel() {
    @Override
    public int getSelectionStart() {
      return hasSelection() ? clamp(mySelectionStart) : myCaretModel.getOffset();
    }

    @Override
    public int getSelectionEnd() {
      return hasSelection() ? clamp(mySelectionEnd) : myCaretModel.getOffset();
    }

    @Override
    public boolean hasSelection() {
      return clamp(mySelectionStart) < clamp(mySelectionEnd);
    }

    @Override
    public @Nullable String getSelectedText() {
      return hasSelection() ? myDocument.getCharsSequence().subSequence(getSelectionStart(), getSelectionEnd()).toString() : null;
    }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      mySelectionStart = Math.min(startOffset, endOffset);
      mySelectionEnd = Math.max(startOffset, endOffset);
    }

    @Override
    public void removeSelection() {
      mySelectionStart = mySelectionEnd = 0;
    }
  };

  @Override
  public @NotNull CaretModel getCaretModel() {
    return myCaretModel;
  }

  @Override
  public @NotNull SelectionModel getSelectionModel() {
    return mySelectionModel;
  }
}
