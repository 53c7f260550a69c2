/*
 * Element type for TypeScript enum declarations, whose construct wraps each node in a new
 * TypeScriptEnumImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptEnumElementType extends JSElementType<TypeScriptEnum> {
  public TypeScriptEnumElementType() {
    // The name is fixed, so every instance of this class reports the same debug name.
    super("TYPESCRIPT_ENUM");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptEnumImpl(node);
  }
}
