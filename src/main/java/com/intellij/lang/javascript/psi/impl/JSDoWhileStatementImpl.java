/*
 * Exposes the body and condition of a `do ... while` loop by taking the first child of each kind.
 * JS visitors are sent to the do-while callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDoWhileStatementImpl extends JSStatementImpl implements JSDoWhileStatement {
  public JSDoWhileStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getCondition() {
    // The first expression child is the condition. In `do x(); while (c)` the body is a statement
    // holding its expression one level down, so `c` is found.
    return findChildByClass(JSExpression.class);
  }

  @Override
  public @Nullable JSStatement getBody() {
    // The first statement child is the body, or null when the loop has none.
    return findChildByClass(JSStatement.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDoWhileStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
