// Stand-in for the host platform: a formatting block, one node of the tree the formatter lays out.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  @Nullable Alignment getAlignment();

  /** The spacing between two adjacent sub-blocks; child1 is null before the first one. */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  @NotNull ChildAttributes getChildAttributes(int newChildIndex);

  boolean isIncomplete();

  boolean isLeaf();
}
