package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the spacing between two adjacent sub-blocks of a block; null leaves it to the formatter.
 */
public interface SpacingStrategy {
  /**
   * child1 is null when child2 is the first sub-block and has no left neighbour.
   */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);
}
