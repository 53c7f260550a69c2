/*
 * Models a labeled statement. The label is the first identifier token among the node's direct
 * children, and the labeled statement is the first statement child. Visitors that know JavaScript
 * get their own callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLabeledStatementImpl extends JSStatementImpl implements JSLabeledStatement {
  public JSLabeledStatementImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * The label: the identifier before the colon.
   */
  public @Nullable String getLabel() {
    // Only direct children are searched, so identifiers inside the labeled statement are never
    // taken as the label. The result is null when no identifier token is present.
    ASTNode label = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    return label != null ? label.getText() : null;
  }

  @Override
  public @Nullable JSStatement getStatement() {
    return findChildByClass(JSStatement.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSLabeledStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
