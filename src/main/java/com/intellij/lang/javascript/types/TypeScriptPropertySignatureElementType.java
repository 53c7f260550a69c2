/*
 * Maps property signature AST nodes to PSI; it extends the type member base rather than the type
 * element one and overrides only construct.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptPropertySignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptPropertySignature> {
  public TypeScriptPropertySignatureElementType() {
    super("PROPERTY_SIGNATURE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Returns a new TypeScriptPropertySignatureImpl for every node, never null.
    return new TypeScriptPropertySignatureImpl(node);
  }
}
