/*
 * Models a return statement that can be built from a stub or a tree node. Visitors that know
 * JavaScript get visitJSReturnStatement, and others get the generic visitElement. The returned
 * value is the first expression child. Whether the return leaves a function is decided by the same
 * ancestor walk that throw statements use.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReturnStatementImpl extends JSStubbedStatementImpl<JSStubElement<JSReturnStatement>> implements JSReturnStatement {
  public JSReturnStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSReturnStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // Scans children in source order and stops at the first expression, so a bare `return;` yields
    // null.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public boolean isValidFunctionExit() {
    return JSThrowStatementImpl.isFunctionExit(this);
  }
}
