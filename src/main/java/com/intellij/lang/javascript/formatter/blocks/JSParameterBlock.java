/*
 * A parameter block whose wrap and alignment are assigned after construction through the
 * ParameterBlock setters. They do not come from the constructor arguments.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.chainedMethods.ParameterBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSParameterBlock extends JSBlockEx implements ParameterBlock {

  /**
   * Both fields stay null until their setter runs. The getters return only these fields, so the
   * wrap and alignment given to the constructor never appear through getWrap or getAlignment.
   */
  private Wrap myParameterWrap;
  private Alignment myAlignment;

  public JSParameterBlock(@NotNull final ASTNode node,
                          @Nullable final Alignment alignment,
                          @Nullable final Indent indent,
                          @Nullable final Wrap wrap,
                          @Nullable final ASTNodeBasedAlignmentFactory sharedAlignmentFactory,
                          @NotNull final JSBlockContext jsBlockContext) {
    super(node, alignment, indent, wrap, sharedAlignmentFactory, jsBlockContext);
  }

  @Override
  public void setParameterWrap(@Nullable final Wrap parameterWrap) {
    // A null argument is accepted and clears any wrap set earlier.
    myParameterWrap = parameterWrap;
  }

  @Override
  public void setAlignment(@Nullable final Alignment alignment) {
    myAlignment = alignment;
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    // Overrides the inherited wrap, so until setParameterWrap is called this block reports no
    // wrap.
    return myParameterWrap;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }

}
