/*
 * Element type for TypeScript enum fields. It reuses the TypeScript variable element type and
 * changes only the PSI built for each node, to TypeScriptEnumFieldImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptEnumFieldElementType extends TypeScriptVariableElementType {
  public TypeScriptEnumFieldElementType() {
    super("TYPESCRIPT_ENUM_FIELD");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptEnumFieldImpl(node);
  }
}
