/*
 * Element type named "AWAITED_TYPE" through the TypeScriptTypeElementType constructor; its
 * construct method turns each AST node of this type into a new TypeScriptAwaitedTypeImpl PSI
 * element.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptAwaitedTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptAwaitedTypeElementType extends TypeScriptTypeElementType<TypeScriptAwaitedType> {
  public TypeScriptAwaitedTypeElementType() {
    super("AWAITED_TYPE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptAwaitedTypeImpl(node);
  }
}
