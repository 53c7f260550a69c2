/*
 * Turns single type AST nodes into PSI objects, placing each node in a new
 * TypeScriptSingleTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSingleTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptSingleTypeElementType extends TypeScriptTypeElementType<TypeScriptSingleType> {
  public TypeScriptSingleTypeElementType() {
    super("SINGLE_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // The node is wrapped unchanged, and every call returns a distinct, non-null object.
    return new TypeScriptSingleTypeImpl(node);
  }
}
