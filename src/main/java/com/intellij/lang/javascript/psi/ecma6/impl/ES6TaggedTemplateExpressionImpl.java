package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

/**
 * A tagged template: the tag expression followed by a string template.
 */
public final class ES6TaggedTemplateExpressionImpl extends JSExpressionImpl implements ES6TaggedTemplateExpression {
  /**
   * Adds no behaviour beyond the base expression and the marker interface.
   */
  public ES6TaggedTemplateExpressionImpl(IElementType elementType) {
    super(elementType);
  }
}
