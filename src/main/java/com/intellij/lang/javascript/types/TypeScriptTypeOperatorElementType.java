/*
 * Element type for type operator nodes, under the debug name TYPE_OPERATOR. As a
 * TypeScriptTypeElementType its PSI is a type declaration, and construct wraps each node in
 * TypeScriptTypeOperatorTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeOperatorTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeOperatorElementType extends TypeScriptTypeElementType<TypeScriptTypeOperator> {

  public TypeScriptTypeOperatorElementType() {
    super("TYPE_OPERATOR");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeOperatorTypeImpl(node);
  }
}
