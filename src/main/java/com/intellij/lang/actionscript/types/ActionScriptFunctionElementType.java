/*
 * Element type named ACTIONSCRIPT_FUNCTION. Unlike the class and variable types, it builds the
 * generic JSFunctionImpl, so ActionScript functions share the JavaScript PSI class and differ only
 * in this element type.
 */
package com.intellij.lang.actionscript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ActionScriptFunctionElementType extends JSFunctionElementTypeBase<JSFunction> {
  public ActionScriptFunctionElementType() {
    super("ACTIONSCRIPT_FUNCTION");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSFunctionImpl<>(node);
  }
}
