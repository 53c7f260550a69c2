/*
 * A JSBlock variant that turns on chained-call formatting and reports the context's dialect as its
 * language through BlockEx.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBlockEx extends JSBlock implements BlockEx {

  public JSBlockEx(@NotNull final ASTNode node,
                   @Nullable final Alignment alignment,
                   @Nullable final Indent indent,
                   @Nullable final Wrap wrap,
                   @Nullable final ASTNodeBasedAlignmentFactory sharedAlignmentFactory,
                   @NotNull final JSBlockContext jsBlockContext) {
    super(node, alignment, indent, wrap, sharedAlignmentFactory, jsBlockContext);
  }

  @Override
  protected boolean isChainedCallsFormattingSupported() {
    // Answering true here enables chained-call formatting for this block and for subclasses such
    // as the parameter and parameter-list blocks.
    return true;
  }

  @Nullable
  @Override
  public Language getLanguage() {
    // The dialect is read from the context on each call rather than stored, unlike in
    // CompositeJSBlock.
    return myBlockContext.getDialect();
  }
}
