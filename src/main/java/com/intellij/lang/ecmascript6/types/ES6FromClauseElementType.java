/*
 * Element type named FROM_CLAUSE; construct wraps each AST node in a new ES6FromClauseImpl, and
 * this class adds no fields, so one instance can serve any number of nodes.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.impl.ES6FromClauseImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6FromClauseElementType extends JSElementType<ES6FromClause> {
  public ES6FromClauseElementType() {
    super("FROM_CLAUSE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6FromClauseImpl(node);
  }
}
