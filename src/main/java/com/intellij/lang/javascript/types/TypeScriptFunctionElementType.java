/*
 * Element type for TypeScript function declarations, built on the shared function element base,
 * with its PSI made as TypeScriptFunctionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionElementType extends JSFunctionElementTypeBase<TypeScriptFunction> {
  public TypeScriptFunctionElementType() {
    this("TYPESCRIPT_FUNCTION");
  }

  /**
   * Subclasses such as the Flow function type pass their own debug name here and inherit
   * construct, so their nodes get the same TypeScript PSI.
   */
  protected TypeScriptFunctionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptFunctionImpl(node);
  }
}
