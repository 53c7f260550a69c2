/*
 * Models a try statement built from an element type by scanning its children in source order. The
 * scans find the guarded block, the catch clauses, the statement after the finally keyword, and an
 * optional resource declaration or expression. Each getter runs its own scan, and visitors that
 * know JavaScript get visitJSTryStatement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTryStatementImpl extends JSStatementImpl implements JSTryStatement {
  public JSTryStatementImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * The block after `try`: the first statement child other than a resource declaration.
   */
  @Override
  public @Nullable JSStatement getStatement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Var statements are skipped because a resource declaration precedes the block. Reaching a
      // catch block first means no try block was parsed, so null is returned rather than a
      // statement from a later clause.
      if (child instanceof JSStatement && !(child instanceof JSVarStatement)) return (JSStatement)child;
      if (child instanceof JSCatchBlock) return null;
    }
    return null;
  }

  @Override
  public JSCatchBlock @NotNull [] getAllCatchBlocks() {
    return findChildrenByClass(JSCatchBlock.class).toArray(new JSCatchBlock[0]);
  }

  @Override
  public @Nullable JSStatement getFinallyStatement() {
    ASTNode finallyKeyword = getNode().findChildByType(JSTokenTypes.FINALLY_KEYWORD);
    // Starts just after the finally keyword. A try without finally therefore yields null, and
    // blocks before the keyword are never taken for the finally block.
    for (ASTNode node = finallyKeyword != null ? finallyKeyword.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSStatement statement) return statement;
    }
    return null;
  }

  @Override
  public @Nullable JSVarStatement getVarDeclaration() {
    return findChildByClass(JSVarStatement.class);
  }

  @Override
  public @Nullable JSExpression getResourceExpression() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSTryStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
