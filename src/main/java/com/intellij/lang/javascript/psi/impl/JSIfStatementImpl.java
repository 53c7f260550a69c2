/*
 * Reads the condition and the two branches of an `if` statement from the kinds of its children.
 * The first expression child is the condition, and the statement children, in order, are the then
 * and else branches.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSIfStatementImpl extends JSStatementImpl implements JSIfStatement {
  public JSIfStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getCondition() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public @Nullable JSStatement getThenBranch() {
    // For `if (a) b(); else c();` the statement children are `b();` and `c();`, so then is the
    // first and else the second. Without an else there is only one, and getElseBranch gives null.
    List<JSStatement> branches = findChildrenByClass(JSStatement.class);
    return branches.isEmpty() ? null : branches.get(0);
  }

  @Override
  public @Nullable JSStatement getElseBranch() {
    List<JSStatement> branches = findChildrenByClass(JSStatement.class);
    return branches.size() < 2 ? null : branches.get(1);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSIfStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
