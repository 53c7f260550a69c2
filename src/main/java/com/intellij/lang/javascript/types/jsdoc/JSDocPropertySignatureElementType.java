/*
 * Element type for JSDoc property signatures. It is a type member element type keyed to the
 * TypeScript property signature interface, but it builds JSDocPropertySignatureImpl.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocPropertySignatureImpl;
import com.intellij.lang.javascript.types.TypeScriptTypeMemberElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSDocPropertySignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptPropertySignature> {
  public JSDocPropertySignatureElementType() {
    super("JSDOC_PROPERTY_SIGNATURE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Nodes of this type therefore get JSDoc PSI, while the type argument stays the TypeScript
    // interface.
    return new JSDocPropertySignatureImpl(node);
  }
}
