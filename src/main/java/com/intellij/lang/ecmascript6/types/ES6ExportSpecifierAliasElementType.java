/*
 * Element type named EXPORT_SPECIFIER_ALIAS; construct wraps each AST node in a new
 * ES6ExportSpecifierAliasImpl. The class is final and its debug name fixed, so it has only a
 * no-argument constructor.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierAliasImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ExportSpecifierAliasElementType extends JSElementType<ES6ExportSpecifierAlias> {
  public ES6ExportSpecifierAliasElementType() {
    super("EXPORT_SPECIFIER_ALIAS");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportSpecifierAliasImpl(node);
  }
}
