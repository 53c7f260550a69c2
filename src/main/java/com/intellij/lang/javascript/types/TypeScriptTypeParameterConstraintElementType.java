/*
 * Element type for the constraint part of a type parameter, under the debug name
 * TYPE_PARAMETER_CONSTRAINT. It extends JSElementType directly, so it is not a type declaration
 * element. construct always returns a new TypeScriptTypeParameterConstraintImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterConstraintImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterConstraintElementType extends JSElementType<TypeScriptTypeParameterConstraint> {

  public TypeScriptTypeParameterConstraintElementType() {
    super("TYPE_PARAMETER_CONSTRAINT");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterConstraintImpl(node);
  }

}
