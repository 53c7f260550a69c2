package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * `export as namespace Name;`: the module of the file is also a global of that name.
 */
public class TypeScriptGlobalModuleExportDeclarationImpl extends JSStubbedStatementImpl<JSStubElement<TypeScriptGlobalModuleExportDeclaration>>
  implements TypeScriptGlobalModuleExportDeclaration {
  public TypeScriptGlobalModuleExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The module exported: the file or the module declaration the statement stands in.
   */
  @Override
  public @NotNull Collection<PsiElement> getModules() {
    // A statement without a parent yields an empty collection; otherwise there is exactly one
    // element, the immediate parent.
    PsiElement parent = getParent();
    return parent != null ? List.of(parent) : List.of();
  }
}
