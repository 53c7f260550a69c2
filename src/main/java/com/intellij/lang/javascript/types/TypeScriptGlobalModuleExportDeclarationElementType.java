/*
 * Element type for TypeScript global module export declarations. Its construct maps each node to a
 * new TypeScriptGlobalModuleExportDeclarationImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptGlobalModuleExportDeclarationImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptGlobalModuleExportDeclarationElementType extends JSElementType<TypeScriptGlobalModuleExportDeclaration> {
  public TypeScriptGlobalModuleExportDeclarationElementType() {
    super("TYPESCRIPT_GLOBAL_MODULE_EXPORT");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // There is no caching or checking here: any node handed in is wrapped as this declaration
    // kind.
    return new TypeScriptGlobalModuleExportDeclarationImpl(node);
  }
}
