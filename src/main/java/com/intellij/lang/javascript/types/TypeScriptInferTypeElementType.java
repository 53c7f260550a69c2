/*
 * Turns AST nodes of the infer type kind into PSI objects by wrapping each node in a new
 * TypeScriptInferTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInferTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInferTypeElementType extends TypeScriptTypeElementType<TypeScriptInferType> {
  public TypeScriptInferTypeElementType() {
    super("INFER_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Never returns null; each call builds a separate wrapper around the node passed in.
    return new TypeScriptInferTypeImpl(node);
  }
}
