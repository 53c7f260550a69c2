/*
 * Element type named "CALL_SIGNATURE" built on TypeScriptTypeMemberElementType rather than the
 * type element base; construct wraps each AST node in a new TypeScriptCallSignatureImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptCallSignatureImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptCallSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptCallSignature> {
  public TypeScriptCallSignatureElementType() {
    super("CALL_SIGNATURE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptCallSignatureImpl(node);
  }
}
