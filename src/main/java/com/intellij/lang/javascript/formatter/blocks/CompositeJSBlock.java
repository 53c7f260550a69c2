/*
 * Groups a list of child blocks into one formatting block under a single indent, and tells the
 * formatter how to indent a child inserted into it. The dialect and both settings objects are
 * captured from the JSBlockContext at construction. JSSpacingStrategy looks through instances of
 * this class to their first or last sub-block when it computes spacing.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.formatter.CompositeBlock;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.SpacingStrategy;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeJSBlock extends CompositeBlock implements BlockEx {

  /**
   * Element type of the construct these children belong to; it picks the indent rule in
   * getChildAttributes.
   */
  private final IElementType myParentElementType;
  private final Language myLanguage;
  private final CommonCodeStyleSettings myCommonSettings;
  private final JSCodeStyleSettings myCustomSettings;

  public CompositeJSBlock(@NotNull List<Block> childBlocks,
                          @NotNull SpacingStrategy spacingStrategy,
                          @Nullable Indent indent,
                          @NotNull IElementType parentElementType,
                          @NotNull JSBlockContext blockContext) {
    // Sub-blocks go through the context before they reach the base class, so getSubBlocks returns
    // the possibly modified list.
    super(blockContext.modifySubBlocksIfNeeded(childBlocks), spacingStrategy, indent);
    myParentElementType = parentElementType;
    myLanguage = blockContext.getDialect();
    myCommonSettings = blockContext.getCommonSettings();
    myCustomSettings = blockContext.getDialectSettings();
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // Package children get no indent only when the setting is exactly 0; any other value falls
    // through to the normal indent at the end.
    if (myParentElementType == JSElementTypes.PACKAGE_STATEMENT && myCustomSettings.INDENT_PACKAGE_CHILDREN == 0) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }

    if (myParentElementType == JSElementTypes.SWITCH_STATEMENT) {
      // In a switch, the indent depends on the nearest JS block before the insertion index, as
      // computed by the JSBlock helpers.
      final JSBlock previousJSBlock = JSBlock.getPreviousJSBlock(getSubBlocks(), newChildIndex);
      return new ChildAttributes(JSBlock.calculateIndentInSwitch(previousJSBlock, myCommonSettings), null);
    }
    return new ChildAttributes(Indent.getNormalIndent(), null);
  }

  @Nullable
  @Override
  public Language getLanguage() {
    return myLanguage;
  }
}
