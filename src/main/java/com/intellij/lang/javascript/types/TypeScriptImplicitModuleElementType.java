/*
 * Element type for TypeScript implicit modules, defining only a debug name and a construct that
 * builds TypeScriptImplicitModuleImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitModuleImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptImplicitModuleElementType extends JSElementType<TypeScriptImplicitModule> {
  public TypeScriptImplicitModuleElementType() {
    super("IMPLICIT_MODULE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A fresh PSI object is returned on each call, and the node is its only input.
    return new TypeScriptImplicitModuleImpl(node);
  }
}
