/*
 * Element type for TypeScript index signatures, one of the type member element types. Its
 * construct produces TypeScriptIndexSignatureImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexSignatureImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptIndexSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptIndexSignature> {
  public TypeScriptIndexSignatureElementType() {
    super("INDEX_SIGNATURE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new PSI object is made on each call, tied to the node given.
    return new TypeScriptIndexSignatureImpl(node);
  }
}
