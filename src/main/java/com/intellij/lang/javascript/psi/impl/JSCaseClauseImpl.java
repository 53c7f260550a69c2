/*
 * A tree element for one case or default clause of a switch. It tells the two apart by a default
 * keyword token, takes its test from the first expression child, and lists its statements through
 * the block helper, which keeps direct source-element children in order.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCaseClauseImpl extends JSElementImpl implements JSCaseClause {
  public JSCaseClauseImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public boolean isDefault() {
    return getNode().findChildByType(JSTokenTypes.DEFAULT_KEYWORD) != null;
  }

  @Override
  public @Nullable JSExpression getCaseExpression() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public JSSourceElement @NotNull [] getStatementListItems() {
    return JSBlockStatementImpl.getInnerStatements(this);
  }
}
