// Stand-in for the host platform: one highlighted range of a file with its severity and message.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.Segment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightInfo implements Segment {
  public final int startOffset;
  public final int endOffset;
  private final HighlightSeverity mySeverity;
  private final String myDescription;

  public HighlightInfo(@NotNull HighlightSeverity severity, int startOffset, int endOffset, @Nullable String description) {
    mySeverity = severity;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    myDescription = description;
  }

  public @NotNull HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  @Override
  public String toString() {
    return mySeverity + "[" + startOffset + "," + endOffset + "] " + myDescription;
  }
}
