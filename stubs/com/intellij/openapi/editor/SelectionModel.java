// Stand-in for the host platform: the selection of an editor; with no selection, start and end are the caret offset.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.Nullable;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  boolean hasSelection();

  @Nullable String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();
}
