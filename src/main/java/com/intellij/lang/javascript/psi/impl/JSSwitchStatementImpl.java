/*
 * PSI node for a switch statement that reads its discriminant expression and case clauses straight
 * from its child AST nodes each time they are requested. The statements of all case clauses are
 * flattened into one array, built lazily under double-checked locking and kept in a volatile
 * field. clearCaches drops that array so the next call rebuilds it from the current tree. JS
 * element visitors get a dedicated switch callback, and any other visitor sees a generic element.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSSwitchStatementImpl extends JSStatementImpl implements JSSwitchStatement {
  /**
   * Holds the cached concatenation of every case clause's statement items; null means not yet
   * built or reset by clearCaches, and volatile makes the unlocked read see a fully published
   * array.
   */
  private volatile JSSourceElement[] mySourceElements;

  public JSSwitchStatementImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public JSExpression getSwitchExpression() {
    // Takes the first child whose type is in the expression set, and returns null when there is
    // none, such as a switch still being typed.
    final ASTNode node = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    return (JSExpression)(node != null ? node.getPsi() : null);
  }

  @Override
  public JSCaseClause @NotNull [] getCaseClauses() {
    // Clauses come back in source order, one array slot per matching child node.
    final ASTNode[] nodes = getNode().getChildren(JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES);
    final JSCaseClause[] clauses = new JSCaseClause[nodes.length];

    for (int i = 0; i < clauses.length; i++) {
       clauses[i] = (JSCaseClause)nodes[i].getPsi();
    }
    return clauses;
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    mySourceElements = null;
  }

  @Override
  public JSSourceElement[] getAllStatementListItems() {
    JSSourceElement[] result = mySourceElements;
    // This is the lock-free fast path; the field is read again inside the lock because another
    // thread may have filled it in meanwhile.
    if (result == null) {
      synchronized(this) {
        result = mySourceElements;
        if (result == null) {
          final List<JSSourceElement> switchStatements = new ArrayList<>();
          // Items are appended clause by clause, so "case 1: a(); b(); default: c();" gives [a(),
          // b(), c()].
          for (JSCaseClause clause : getCaseClauses()) {
            ContainerUtil.addAll(switchStatements,clause.getStatementListItems());
          }
          final int switchStatementsCount = switchStatements.size();
          // A switch with no clauses, or only empty ones, returns the shared EMPTY array instead
          // of allocating a new zero-length one.
          result = (switchStatementsCount != 0) ? switchStatements.toArray(new JSSourceElement[switchStatementsCount]):EMPTY;

          mySourceElements = result;
        }
      }
    }
    return result;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSSwitchStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
