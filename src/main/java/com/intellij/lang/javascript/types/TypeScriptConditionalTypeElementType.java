/*
 * Element type for TypeScript conditional types. It adds only a debug name and a construct that
 * wraps each node in TypeScriptConditionalTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConditionalTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptConditionalTypeElementType extends TypeScriptTypeElementType<TypeScriptConditionalType> {
  public TypeScriptConditionalTypeElementType() {
    super("CONDITIONAL_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new PSI object is returned on every call.
    return new TypeScriptConditionalTypeImpl(node);
  }
}
