/*
 * Node for an empty JavaScript expression. It can be built from a parsed AST node or from a stub
 * with its element type. Both constructors pass straight to the stub-element base class, and
 * neither override below does any work.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSEmptyExpressionImpl extends JSStubElementImpl<JSStubElement<JSEmptyExpression>> implements JSEmptyExpression {
  public JSEmptyExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public JSEmptyExpressionImpl(@NotNull final JSStubElement<JSEmptyExpression> element, @NotNull final IElementType elementType) {
    super(element, elementType);
  }


  /**
   * Performs no replacement and gives callers null rather than an expression.
   */
  @Override
  public JSExpression replace(@NotNull final JSExpression what) {
    return null;
  }


  /**
   * Always returns null; this node never reports an initializer.
   */
  @Override
  @Nullable
  public JSExpression getInitializer() {
    return null;
  }
}
