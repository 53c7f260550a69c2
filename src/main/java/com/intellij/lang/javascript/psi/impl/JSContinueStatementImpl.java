/*
 * Models a `continue` statement. It finds the statement it continues through the jump-target
 * search kept on the break statement class, and sends JS visitors to the continue callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSContinueStatementImpl extends JSStatementImpl implements JSContinueStatement {
  public JSContinueStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSStatement getStatementToContinue() {
    // Calls the break statement's target search with its flag set to false. A null result means no
    // statement to continue was found.
    return JSBreakStatementImpl.findJumpTarget(this, false);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSContinueStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
