/*
 * Maps AST nodes of the indexed access type kind to their PSI form: construct wraps each node it
 * is given in a fresh TypeScriptIndexedAccessTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexedAccessTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptIndexedAccessTypeElementType extends TypeScriptTypeElementType<TypeScriptIndexedAccessType> {
  public TypeScriptIndexedAccessTypeElementType() {
    super("INDEXED_ACCESS_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // A new wrapper is made on every call, so the result is never null despite the annotation.
    return new TypeScriptIndexedAccessTypeImpl(node);
  }
}
