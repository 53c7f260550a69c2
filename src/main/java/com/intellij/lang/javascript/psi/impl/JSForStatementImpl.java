/*
 * Reads the parts of a classic three-part `for` loop from the loop node's direct children. The
 * three head expressions are told apart by counting semicolons before the closing parenthesis, and
 * the body is the first statement after that parenthesis. Name lookups from inside the loop go to
 * the shared scope walk, which is where variables declared in the head are found.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForStatement;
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

public final class JSForStatementImpl extends JSStatementImpl implements JSForStatement {
  public JSForStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSVarStatement getVarDeclaration() {
    // Returns the first direct child that is a `var` statement, as in `for (var i = 0; i < n;
    // i++)`.
    return findChildByClass(JSVarStatement.class);
  }

  /**
   * The expression before the first semicolon.
   */
  @Override
  public @Nullable JSExpression getInitialization() {
    return expressionInSection(0);
  }

  /**
   * The expression between the semicolons.
   */
  @Override
  public @Nullable JSExpression getCondition() {
    return expressionInSection(1);
  }

  /**
   * The expression after the second semicolon.
   */
  @Override
  public @Nullable JSExpression getUpdate() {
    return expressionInSection(2);
  }

  private @Nullable JSExpression expressionInSection(int section) {
    int semicolons = 0;
    // Example: `for (i = 0; i < n; i++)` with section 1. `i = 0` is skipped because no semicolon
    // has been counted yet, the first `;` raises the count to 1, and `i < n` is returned. An empty
    // section, as all three are in `for (;;)`, gives null. Breaking at the closing parenthesis
    // keeps expressions of the body out.
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      IElementType type = node.getElementType();
      if (type == JSTokenTypes.SEMICOLON) semicolons++;
      else if (type == JSTokenTypes.RPAR) break;
      else if (semicolons == section && node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public @Nullable JSStatement getBody() {
    ASTNode rpar = getNode().findChildByType(JSTokenTypes.RPAR);
    // With no closing parenthesis, the search does not start and the body is null.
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
    // With a null lastParent the lookup did not start inside the loop, so nothing is reported and
    // true lets it continue.
    return lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSForStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
