package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.psi.tree.IElementType;

/**
 * A catch clause: its parameter and its block are its children.
 */
public final class JSCatchBlockImpl extends JSElementImpl implements JSCatchBlock {
  public JSCatchBlockImpl(IElementType elementType) {
    super(elementType);
  }
}
