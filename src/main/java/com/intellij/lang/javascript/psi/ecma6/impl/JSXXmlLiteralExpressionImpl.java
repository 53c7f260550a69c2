package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * A JSX element: an XML literal of the JSX dialects.
 */
public final class JSXXmlLiteralExpressionImpl extends JSXmlLiteralExpressionImpl {
  public JSXXmlLiteralExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
