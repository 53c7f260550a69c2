// Stand-in for the host platform: the caret of an editor, an offset in its document.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  /** Moves the caret by columns within its line and by lines, keeping the column; the flags of the selection and scrolling are not used here. */
  void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret);
}
