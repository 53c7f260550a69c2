/*
 * Converts object type AST nodes to PSI, each node going into a new TypeScriptObjectTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptObjectTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptObjectTypeElementType extends TypeScriptTypeElementType<TypeScriptObjectType> {
  public TypeScriptObjectTypeElementType() {
    super("OBJECT_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // A separate object comes back for every call, and the method never yields null.
    return new TypeScriptObjectTypeImpl(node);
  }
}
