/*
 * Element type named EXPORT_SPECIFIER; construct wraps each AST node in a new
 * ES6ExportSpecifierImpl, typed through JSElementType<ES6ExportSpecifier> though the override
 * returns a plain PsiElement.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ExportSpecifierElementType extends JSElementType<ES6ExportSpecifier> {
  public ES6ExportSpecifierElementType() {
    super("EXPORT_SPECIFIER");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportSpecifierImpl(node);
  }
}
