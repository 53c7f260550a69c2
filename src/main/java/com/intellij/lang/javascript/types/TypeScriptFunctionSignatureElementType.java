/*
 * Element type for TypeScript method signatures among type members. Its construct wraps each node
 * in TypeScriptFunctionSignatureImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptFunctionSignature> {
  /**
   * There is no default name: every caller must pass one, as the Flow signature type does with its
   * own.
   */
  public TypeScriptFunctionSignatureElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptFunctionSignatureImpl(node);
  }
}
