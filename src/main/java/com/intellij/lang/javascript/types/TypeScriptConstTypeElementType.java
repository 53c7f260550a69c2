/*
 * Element type for TypeScript const types, whose construct produces a TypeScriptConstTypeImpl for
 * each node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConstTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptConstTypeElementType extends TypeScriptTypeElementType<TypeScriptConstType> {
  public TypeScriptConstTypeElementType() {
    // Everything beyond this name and construct comes from TypeScriptTypeElementType.
    super("CONST_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptConstTypeImpl(node);
  }
}
