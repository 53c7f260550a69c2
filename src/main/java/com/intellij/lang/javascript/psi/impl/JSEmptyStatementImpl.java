/*
 * Node for an empty JavaScript statement, created from an element type, that routes visitors to
 * the callback meant for empty statements.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSEmptyStatementImpl extends JSStatementImpl implements JSEmptyStatement {
  public JSEmptyStatementImpl(final IElementType elType) {
    super(elType);
  }

  /**
   * JavaScript-aware visitors get visitJSEmptyStatement; any other visitor falls back to the
   * generic visitElement, so it still sees the node.
   */
  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSEmptyStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
