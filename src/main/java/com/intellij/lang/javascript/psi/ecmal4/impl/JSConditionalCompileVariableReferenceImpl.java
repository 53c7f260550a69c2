/*
 * A plain tree element built from its element type alone; it adds no behavior of its own to
 * JSElementImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

/**
 * A conditional compilation constant of ActionScript, `NAMESPACE::name`.
 */
public final class JSConditionalCompileVariableReferenceImpl extends JSElementImpl {
  public JSConditionalCompileVariableReferenceImpl(IElementType elementType) {
    super(elementType);
  }
}
