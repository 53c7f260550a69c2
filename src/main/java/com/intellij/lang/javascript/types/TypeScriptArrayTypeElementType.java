/*
 * Element type named "ARRAY_TYPE" through the TypeScriptTypeElementType constructor; its construct
 * method turns each AST node of this type into a new TypeScriptArrayTypeImpl PSI element.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptArrayTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptArrayTypeElementType extends TypeScriptTypeElementType<TypeScriptArrayType> {
  public TypeScriptArrayTypeElementType() {
    super("ARRAY_TYPE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptArrayTypeImpl(node);
  }
}
