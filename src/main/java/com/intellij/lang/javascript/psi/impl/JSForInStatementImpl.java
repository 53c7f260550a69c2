/*
 * Reads the parts of a `for (... in ...)` or `for (... of ...)` loop by walking the loop node's
 * direct children in order. The `in`/`of` keyword and the closing parenthesis act as borders: the
 * declaration or target comes before them, the collection after the keyword, and the body after
 * the parenthesis. Name lookups pass through processDeclarations, which hands the loop to the
 * shared scope walk only when the lookup starts inside it.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSForInStatementImpl extends JSStatementImpl implements JSForInStatement {
  public JSForInStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSVarStatement getVarDeclaration() {
    // With no closing parenthesis, rpar stays null and the loop below runs over every child. With
    // one, a `var` statement in the body is never taken as the head's declaration.
    ASTNode rpar = getNode().findChildByType(JSTokenTypes.RPAR);
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != rpar; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSVarStatement statement) return statement;
    }
    return null;
  }

  /**
   * The assigned expression before `in` or `of` when no variables are declared.
   */
  @Override
  public @Nullable JSExpression getVariableExpression() {
    // For `for (a.b in o)` this stops at `in` and returns `a.b`. If there is no `in` or `of`
    // keyword, the first expression child of the whole loop is returned.
    for (ASTNode node = getNode().getFirstChildNode(); node != null && !isInOrOf(node); node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  /**
   * The expression after `in` or `of`.
   */
  @Override
  public @Nullable JSExpression getCollectionExpression() {
    boolean afterKeyword = false;
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      // Only the first expression after the keyword counts; for `for (x of list) f()` that is
      // `list`.
      if (isInOrOf(node)) afterKeyword = true;
      else if (afterKeyword && node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  private static boolean isInOrOf(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    return type == JSTokenTypes.IN_KEYWORD || type == JSTokenTypes.OF_KEYWORD;
  }

  @Override
  public @Nullable JSStatement getBody() {
    ASTNode rpar = getNode().findChildByType(JSTokenTypes.RPAR);
    // With no closing parenthesis, the search never starts and the body is null.
    for (ASTNode node = rpar != null ? rpar.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSStatement statement) return statement;
    }
    return null;
  }

  /**
   * From inside the loop, the variables its head declares are visible.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A null lastParent means the lookup did not come up from inside the loop. In that case true
    // is returned without reporting the head's variables, and the search goes on outside.
    return lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSForInStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
