/*
 * PSI node for a call's argument list. Arguments are the direct child nodes whose type is in the
 * shared expression token set, so commas and parentheses are skipped. Deleting the list collapses
 * the enclosing call to its callee.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class JSArgumentListImpl extends JSElementImpl implements JSArgumentList {
  public JSArgumentListImpl(final IElementType type) {
    super(type);
  }

  @Override
  public JSExpression @NotNull [] getArguments() {
    final ASTNode[] children = getArguments(getNode());
    if (children.length == 0) return JSExpression.EMPTY_ARRAY;

    final JSExpression[] result = new JSExpression[children.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = (JSExpression)children[i].getPsi();
    }
    return result;
  }

  /**
   * Static form usable on any AST node; returns the matching children in source order.
   */
  public static ASTNode @NotNull [] getArguments(@NotNull final ASTNode node) {
    return node.getChildren(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitJSArgumentList(this);
    else visitor.visitElement(this);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    final PsiElement parent = getParent();
    parent.replace(((JSCallExpression)parent).getMethodExpression());
  }

  @Override
  public boolean hasSpreadElement() {
    // Only a direct child of spread type counts, such as `...xs` in `f(...xs)`.
    return getNode().findChildByType(JSElementTypes.SPREAD_EXPRESSION) != null;
  }
}
