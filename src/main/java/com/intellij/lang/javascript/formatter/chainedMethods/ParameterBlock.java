/*
 * Block whose parameter wrap and alignment are set after creation, so that CallChainBlockBuilder
 * can share them across a call chain.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;

import org.jetbrains.annotations.Nullable;

public interface ParameterBlock {
  void setParameterWrap(@Nullable Wrap parameterWrap);

  void setAlignment(@Nullable Alignment alignment);
}
