/*
 * Expression node that adds no members to the base expression implementation and is built from an
 * element type.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * The bind expression `object::function`.
 */
public final class JSBindExpressionImpl extends JSExpressionImpl {
  public JSBindExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
