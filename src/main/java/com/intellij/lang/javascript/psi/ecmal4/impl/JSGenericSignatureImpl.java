package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

/**
 * The type argument of an ActionScript vector, `.<Type>`.
 */
public final class JSGenericSignatureImpl extends JSElementImpl {
  /**
   * Adds nothing to JSElementImpl beyond being a class of its own.
   */
  public JSGenericSignatureImpl(IElementType elementType) {
    super(elementType);
  }
}
