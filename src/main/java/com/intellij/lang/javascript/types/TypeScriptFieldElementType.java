/*
 * Element type for TypeScript fields: the variable element type with construct changed to build
 * TypeScriptFieldImpl, and everything else inherited.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFieldImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFieldElementType extends TypeScriptVariableElementType {
  public TypeScriptFieldElementType() {
    super("TYPESCRIPT_FIELD");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptFieldImpl(node);
  }
}
