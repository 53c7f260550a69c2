package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * `expression satisfies Type`: the expression keeps its own type.
 */
public final class TypeScriptSatisfiesExpressionImpl extends JSExpressionImpl {
  /**
   * Adds no members of its own; all behaviour, including the type of the expression, comes from
   * JSExpressionImpl.
   */
  public TypeScriptSatisfiesExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
