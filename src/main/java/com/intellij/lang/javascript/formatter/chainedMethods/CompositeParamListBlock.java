/*
 * Composite block for an argument list, from its opening to its closing paren, built by
 * CallChainBlockBuilder with no indent of its own, while its children carry continuation indents.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import com.intellij.formatting.Block;
import com.intellij.lang.javascript.formatter.CompositeBlock;
import com.intellij.lang.javascript.formatter.SpacingStrategy;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CompositeParamListBlock extends CompositeBlock {
    public CompositeParamListBlock(@NotNull List<Block> childBlocks,
                              @NotNull SpacingStrategy spacingStrategy) {
    super(childBlocks, spacingStrategy, null);
  }
}
