package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * A meta property such as `new.target` or `import.meta`.
 */
public final class ES6MetaPropertyImpl extends JSExpressionImpl {
  /**
   * Built from its element type alone; it behaves as any other expression.
   */
  public ES6MetaPropertyImpl(IElementType elementType) {
    super(elementType);
  }
}
