package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the block of a node its alignment. Factories may keep state between calls, so nodes are asked in document
 * order.
 */
public interface ASTNodeBasedAlignmentFactory {
  /**
   * A null result leaves the child's block with no alignment of its own.
   */
  @Nullable Alignment getAlignment(@NotNull ASTNode child);
}
