/*
 * Builds PSI for mapped type AST nodes, handing each node to a new TypeScriptMappedTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeElementType extends TypeScriptTypeElementType<TypeScriptMappedType> {
  public TypeScriptMappedTypeElementType() {
    super("MAPPED_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // The node is wrapped as given, and a non-null object comes back on every call.
    return new TypeScriptMappedTypeImpl(node);
  }
}
