/*
 * Sets the spacing inside a call chain by checking each pair of blocks in a fixed order: two
 * CallChainBlocks first, then a ParameterListBlock on the right, then a CallChainDotBlock on
 * either side; any other pair gets null. isDotOnNewLine decides on which side of a dot line breaks
 * survive, and subclasses may override it.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.javascript.formatter.SpacingStrategy;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChainedBlocksSpacingStrategy implements SpacingStrategy {
  private final CommonCodeStyleSettings myLangSettings;

  public ChainedBlocksSpacingStrategy(@NotNull CommonCodeStyleSettings langSettings) {
    myLangSettings = langSettings;
  }

  @Override
  @Nullable
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof CallChainBlock && child2 instanceof CallChainBlock) {
      // Segments sit with no spaces between them, keep any line breaks, and keep blank lines up to
      // KEEP_BLANK_LINES_IN_CODE.
      return Spacing.createSpacing(0, 0, 0, true, myLangSettings.KEEP_BLANK_LINES_IN_CODE);
    }
    else if (child2 instanceof ParameterListBlock) {
      final int spaces = myLangSettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES ? 1 : 0;
      return Spacing.createSpacing(spaces, spaces, 0, myLangSettings.KEEP_LINE_BREAKS, myLangSettings.KEEP_BLANK_LINES_IN_CODE);
    }
    else if (child1 instanceof CallChainDotBlock) {
      // With the default isDotOnNewLine() of true, breaks after a dot are removed and breaks
      // before it are kept as KEEP_LINE_BREAKS allows, so a split a.b puts the dot at the start of
      // the second line.
      return createDotSpacing(isDotOnNewLine());
    }
    else if (child2 instanceof CallChainDotBlock) {
      return createDotSpacing(!isDotOnNewLine());
    }
    return null;
  }

  private Spacing createDotSpacing(boolean removeLineBreaks) {
    // When removeLineBreaks is true, keepLineBreaks is forced false and blank lines to zero;
    // otherwise both follow the settings.
    return Spacing
      .createSpacing(0, 0, 0, !removeLineBreaks && myLangSettings.KEEP_LINE_BREAKS,
                     removeLineBreaks ? 0 : myLangSettings.KEEP_BLANK_LINES_IN_CODE);
  }

  protected boolean isDotOnNewLine() {return true;}
}
