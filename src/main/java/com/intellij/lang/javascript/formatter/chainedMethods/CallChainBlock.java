/*
 * A composite formatting block for a method call chain that returns the wrap and alignment chosen
 * by its caller. Child blocks, spacing and indent go to CompositeBlock.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.javascript.formatter.CompositeBlock;
import com.intellij.lang.javascript.formatter.SpacingStrategy;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallChainBlock extends CompositeBlock {

  @Nullable private final Wrap myWrap;

  @Nullable private final Alignment myAlignment;

  /**
   * Either wrap or alignment may be null, and the getters then return null.
   */
  public CallChainBlock(@NotNull final List<Block> childBlocks,
                        @NotNull final SpacingStrategy spacingStrategy,
                        @NotNull final Indent indent,
                        @Nullable final Wrap wrap,
                        @Nullable final Alignment alignment) {
    super(childBlocks, spacingStrategy, indent);
    myWrap = wrap;
    myAlignment = alignment;
  }

  @Override
  @Nullable
  public Wrap getWrap() {
    return myWrap;
  }

  @Override
  @Nullable
  public Alignment getAlignment() {
    return myAlignment;
  }
}
