/*
 * Element type named RETURN_STATEMENT whose construct wraps each node it is given in a new
 * JSReturnStatementImpl; final, so the name and mapping are fixed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.impl.JSReturnStatementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReturnStatementElementType extends JSElementType<JSReturnStatement> {
  public JSReturnStatementElementType() {
    super("RETURN_STATEMENT");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSReturnStatementImpl(node);
  }
}
