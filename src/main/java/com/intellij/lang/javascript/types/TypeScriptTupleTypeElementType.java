/*
 * Element type for tuple type nodes. It passes the debug name TUPLE_TYPE to the type-element base
 * and builds a TypeScriptTupleTypeImpl around each AST node handed to construct.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTupleTypeElementType extends TypeScriptTypeElementType<TypeScriptTupleType> {

  public TypeScriptTupleTypeElementType() {
    super("TUPLE_TYPE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new wrapper is made on every call and the node is not checked, so the result is never null
    // despite the annotation.
    return new TypeScriptTupleTypeImpl(node);
  }

}
