package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

/**
 * The Flow predicate `%checks` after the return type of a function.
 */
public final class FlowJSTypePredicateImpl extends JSElementImpl {
  /**
   * The parser creates this node for "%checks" after a return type.
   */
  public FlowJSTypePredicateImpl(IElementType elementType) {
    super(elementType);
  }
}
