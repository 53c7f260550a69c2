/*
 * Element type for TypeScript external module references, whose nodes become
 * TypeScriptExternalModuleReferenceImpl objects. Only the debug name and construct are defined
 * here.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptExternalModuleReferenceElementType extends JSElementType<TypeScriptExternalModuleReference> {
  public TypeScriptExternalModuleReferenceElementType() {
    super("EXTERNAL_MODULE_REFERENCE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Each call makes a separate PSI instance for the given node, and nothing is shared between
    // calls.
    return new TypeScriptExternalModuleReferenceImpl(node);
  }
}
