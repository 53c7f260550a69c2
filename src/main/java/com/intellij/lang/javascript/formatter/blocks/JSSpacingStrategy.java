/*
 * Computes the spacing between two adjacent blocks for the JavaScript formatter. Composite blocks
 * are first unwrapped to their edge sub-blocks. The chained-call rules of the base strategy are
 * tried next, and only if they give nothing is the supplied processor asked, with the AST nodes of
 * the two blocks. The dialect settings decide whether a chained call's dot starts a new line.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.formatter.FormattableInjectedBlockInJS;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.chainedMethods.ChainedBlocksSpacingStrategy;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlTagBlock;
import com.intellij.util.containers.ContainerUtil;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSpacingStrategy extends ChainedBlocksSpacingStrategy {

  private final JSCodeStyleSettings myJSCodeStyleSettings;
  /**
   * Maps the left and right AST nodes to a spacing. It is consulted only for pairs that pass
   * canComputeSpacing.
   */
  private final BiFunction<? super ASTNode, ? super ASTNode, ? extends Spacing> myProcessor;

  public JSSpacingStrategy(@NotNull final JSCodeStyleSettings dialectSettings,
                           @NotNull final CommonCodeStyleSettings commonSettings,
                           @NotNull final BiFunction<? super ASTNode, ? super ASTNode, ? extends Spacing> processor) {
    super(commonSettings);
    myJSCodeStyleSettings = dialectSettings;
    myProcessor = processor;
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    if (child1 instanceof CompositeJSBlock) {
      // Spacing after a composite is the spacing after its last sub-block. For nested composites
      // this recursion repeats until a non-composite block is reached.
      return getSpacing(ContainerUtil.getLastItem(child1.getSubBlocks()), child2);
    }
    else if (child2 instanceof CompositeJSBlock) {
      // Before a composite, its first sub-block is used, so a composite passed as child2 must have
      // at least one sub-block.
      return getSpacing(child1, child2.getSubBlocks().get(0));
    }

    final Spacing spacing = super.getSpacing(child1, child2);
    if (spacing != null) return spacing;

    // Both sides must be among the kinds accepted by canComputeSpacing, because the cast to
    // ASTBlock depends on it. Otherwise null is returned.
    if (canComputeSpacing(child1) && canComputeSpacing(child2)) {
      return myProcessor.apply(((ASTBlock) child1).getNode(), ((ASTBlock) child2).getNode());
    }

    return null;
  }

  private static boolean canComputeSpacing(final Block block) {
    return block instanceof JSBlock ||
           block instanceof XmlTagBlock ||
           block instanceof FormattableInjectedBlockInJS;
  }

  @Override
  protected boolean isDotOnNewLine() {
    // Supplies the dot placement used by the base strategy, taken from the dialect setting.
    return myJSCodeStyleSettings.CHAINED_CALL_DOT_ON_NEW_LINE;
  }
}
