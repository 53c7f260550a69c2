/*
 * Element type named IMPORT_SPECIFIER_ALIAS; construct wraps each AST node in a new
 * ES6ImportSpecifierAliasImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierAliasImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportSpecifierAliasElementType extends JSElementType<ES6ImportSpecifierAlias> {
  public ES6ImportSpecifierAliasElementType() {
    super("IMPORT_SPECIFIER_ALIAS");
  }

  /**
   * The element type of the node is not checked here; any non-null node is wrapped as given.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ImportSpecifierAliasImpl(node);
  }
}
