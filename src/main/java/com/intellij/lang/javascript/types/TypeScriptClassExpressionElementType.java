/*
 * Subclass of TypeScriptClassElementType that passes the caller-given name through unchanged and
 * overrides construct to build a TypeScriptClassExpressionImpl for each node instead.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptClassExpressionElementType extends TypeScriptClassElementType {
  public TypeScriptClassExpressionElementType(String typeName) {
    super(typeName);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptClassExpressionImpl(node);
  }
}
