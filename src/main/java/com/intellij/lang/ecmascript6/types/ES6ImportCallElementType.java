/*
 * Element type named IMPORT_CALL; construct wraps each AST node in a new ES6ImportCallImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportCallImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportCallElementType extends JSElementType<ES6ImportCall> {
  public ES6ImportCallElementType() {
    super("IMPORT_CALL");
  }

  /**
   * Returns a fresh object per call, so two calls on one node give two distinct PSI objects.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ImportCallImpl(node);
  }
}
