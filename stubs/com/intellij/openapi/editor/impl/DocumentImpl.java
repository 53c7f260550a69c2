// Stand-in for the host platform: a document over a text buffer whose line breaks are '\n'.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class DocumentImpl implements Document {
  private final StringBuilder myText;
  private int[] myLineStarts;
  private long myModificationStamp;

  public DocumentImpl(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  private int[] lineStarts() {
    if (myLineStarts == null) {
      int[] starts = new int[16];
      int count = 1;
      for (int i = 0; i < myText.length(); i++) {
        if (myText.charAt(i) == '\n') {
          if (count == starts.length) starts = Arrays.copyOf(starts, count * 2);
          starts[count++] = i + 1;
        }
      }
      myLineStarts = Arrays.copyOf(starts, count);
    }
    return myLineStarts;
  }

  @Override
  public int getLineCount() {
    return lineStarts().length;
  }

  @Override
  public int getLineNumber(int offset) {
    if (offset < 0 || offset > myText.length()) throw new IndexOutOfBoundsException("Wrong offset: " + offset);
    int index = Arrays.binarySearch(lineStarts(), offset);
    return index >= 0 ? index : -index - 2;
  }

  @Override
  public int getLineStartOffset(int line) {
    return lineStarts()[line];
  }

  @Override
  public int getLineEndOffset(int line) {
    int[] starts = lineStarts();
    return line + 1 < starts.length ? starts[line + 1] - 1 : myText.length();
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    myText.replace(startOffset, endOffset, s.toString());
    myLineStarts = null;
    // The stamp grows by exactly one per edit here, while the platform takes stamps from a shared
    // counter. Edits also notify no listeners, whereas the platform's document fires events around
    // each change.
    myModificationStamp++;
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }
}
