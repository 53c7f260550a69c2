/*
 * Exposes the parameter blocks found among this block's sub-blocks, for use by the chained-call
 * formatting code.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.chainedMethods.ParameterBlock;
import com.intellij.lang.javascript.formatter.chainedMethods.ParameterListBlock;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSParameterListBlock extends JSBlockEx implements ParameterListBlock {

  public JSParameterListBlock(@NotNull ASTNode node, @Nullable Alignment alignment, @Nullable Indent indent, @Nullable Wrap wrap, @Nullable ASTNodeBasedAlignmentFactory sharedAlignmentFactory, @NotNull JSBlockContext jsBlockContext) {
    super(node, alignment, indent, wrap, sharedAlignmentFactory, jsBlockContext);
  }

  @Override
  public List<ParameterBlock> getParameterBlocks() {
    // A fresh list is built on each call. Sub-block order is kept and any block that is not a
    // ParameterBlock is skipped. With no such sub-blocks the result is an empty list, not null.
    final List<ParameterBlock> parameterSubBlocks = new ArrayList<>();
    for (Block block : getSubBlocks()) {
      if (block instanceof ParameterBlock) {
        parameterSubBlocks.add((ParameterBlock) block);
      }
    }
    return parameterSubBlocks;
  }
}
