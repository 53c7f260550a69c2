package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

/**
 * A spread `...Type` among the members of a Flow object type.
 */
public final class FlowJSObjectTypeSpreadImpl extends JSElementImpl {
  /**
   * The parser creates this node for "...Type" members of object types.
   */
  public FlowJSObjectTypeSpreadImpl(IElementType elementType) {
    super(elementType);
  }
}
