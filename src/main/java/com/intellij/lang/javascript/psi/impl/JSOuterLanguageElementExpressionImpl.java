package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * An expression that stands for a piece of the host template language.
 */
public final class JSOuterLanguageElementExpressionImpl extends JSExpressionImpl {
  /**
   * Adds nothing to JSExpressionImpl; the element type alone sets it apart.
   */
  public JSOuterLanguageElementExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
