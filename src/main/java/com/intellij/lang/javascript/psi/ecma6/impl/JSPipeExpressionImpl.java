/*
 * Binary expression node for the pipeline operator, adding nothing to the binary expression
 * behaviour it inherits.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * The pipeline `value |> function`.
 */
public final class JSPipeExpressionImpl extends JSBinaryExpressionImpl {
  public JSPipeExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
