/*
 * Adds to the destructuring element only the rest check a parameter pattern needs. Initializer,
 * type and declarations come from the base class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * A destructuring pattern in a parameter list, as in `function f({a, b}) {}`.
 */
public final class JSDestructuringParameterImpl extends JSDestructuringElementImpl<JSStubElement<JSDestructuringParameter>>
  implements JSDestructuringParameter {
  public JSDestructuringParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isRest() {
    // A `...` token directly under this node marks the rest parameter, as in `function f(...[a,
    // b]) {}`.
    return getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }
}
