/*
 * Element type for TypeScript function types, a type element type whose nodes become
 * TypeScriptFunctionTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionTypeElementType extends TypeScriptTypeElementType<TypeScriptFunctionType> {
  public TypeScriptFunctionTypeElementType() {
    // The public constructor uses FUNCTION_TYPE. The Flow function type goes through the protected
    // constructor with its own name and inherits construct.
    this("FUNCTION_TYPE");
  }

  protected TypeScriptFunctionTypeElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptFunctionTypeImpl(node);
  }
}
