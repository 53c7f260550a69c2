/*
 * Formatter block that carries only a list of child blocks, an optional indent, and a spacing
 * strategy it consults for each pair of adjacent children. It imposes no wrap or alignment and is
 * never a leaf. It keeps the list it was given without copying it, and computes its range and
 * completeness from that list on each call.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block with no node of its own that groups adjacent child blocks; it spans from the first child to the last,
 * and the spacing strategy decides the spacing between the children.
 */
public class CompositeBlock implements Block {
  private final List<Block> myChildBlocks;
  private final SpacingStrategy mySpacingStrategy;
  private final @Nullable Indent myIndent;

  public CompositeBlock(@NotNull List<Block> childBlocks, @NotNull SpacingStrategy spacingStrategy, @Nullable Indent indent) {
    myChildBlocks = childBlocks;
    mySpacingStrategy = spacingStrategy;
    myIndent = indent;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    // Example: children at 10–14 and 20–25 give the range 10–25, so the children must be in text
    // order. With no children, the range is empty.
    if (myChildBlocks.isEmpty()) return TextRange.EMPTY_RANGE;
    return new TextRange(myChildBlocks.get(0).getTextRange().getStartOffset(),
                         myChildBlocks.get(myChildBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    return myChildBlocks;
  }

  @Override
  public @Nullable Wrap getWrap() {
    return null;
  }

  @Override
  public @Nullable Indent getIndent() {
    return myIndent;
  }

  @Override
  public @Nullable Alignment getAlignment() {
    return null;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return mySpacingStrategy.getSpacing(child1, child2);
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    // Children newly typed into the group get a continuation indent and no alignment.
    return new ChildAttributes(Indent.getContinuationIndent(), null);
  }

  @Override
  public boolean isIncomplete() {
    // Only the last child decides whether the group is incomplete. An empty group counts as
    // complete.
    return !myChildBlocks.isEmpty() && myChildBlocks.get(myChildBlocks.size() - 1).isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return false;
  }
}
