// Stand-in for the host platform: the indent and alignment a child typed at some index of a block would get.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  public @Nullable Indent getChildIndent() {
    return myChildIndent;
  }

  public @Nullable Alignment getAlignment() {
    return myAlignment;
  }
}
