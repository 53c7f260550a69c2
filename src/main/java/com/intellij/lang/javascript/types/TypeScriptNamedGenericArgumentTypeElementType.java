/*
 * Maps AST nodes for a named generic argument to PSI by wrapping each in a new
 * TypeScriptNamedGenericArgumentTypeImpl; the name passed up is the shortened NAMED_GENERIC_ARG.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNamedGenericArgumentTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNamedGenericArgumentTypeElementType extends TypeScriptTypeElementType<TypeScriptNamedGenericArgumentType> {
  public TypeScriptNamedGenericArgumentTypeElementType() {
    super("NAMED_GENERIC_ARG");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Returns a fresh object per call; null is never produced.
    return new TypeScriptNamedGenericArgumentTypeImpl(node);
  }
}
