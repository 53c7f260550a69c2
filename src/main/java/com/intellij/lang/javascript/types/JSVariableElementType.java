/*
 * Element type for variables: it builds JSVariableImpl nodes and decides which variables take part
 * in symbol indexing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSVariableElementType extends JSElementType<JSVariable> {
  public JSVariableElementType() {
    this("VARIABLE");
  }

  /**
   * Lets callers or subclasses use a debug name other than VARIABLE while keeping the same
   * construction and indexing rule.
   */
  public JSVariableElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSVariableImpl<>(node);
  }

  /**
   * Only non-local variables are offered for symbol indexing, so any variable whose isLocal() is
   * true is skipped.
   */
  @Override
  public boolean shouldIndexSymbol(@NotNull JSVariable psi) {
    return !psi.isLocal();
  }
}
