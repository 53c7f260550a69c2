/*
 * Element type named FUNCTION_DECLARATION; construct wraps each node it is given in a new
 * JSFunctionImpl, and the class is final, so no subclass can change that mapping.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSFunctionElementType extends JSFunctionElementTypeBase<JSFunction> {
  public JSFunctionElementType() {
    super("FUNCTION_DECLARATION");
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSFunctionImpl<>(node);
  }
}
