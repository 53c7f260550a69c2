/*
 * Element type named IMPORT_SPECIFIER; construct wraps each AST node in a new
 * ES6ImportSpecifierImpl, and the generic parameter of JSElementType names ES6ImportSpecifier as
 * its PSI interface.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportSpecifierElementType extends JSElementType<ES6ImportSpecifier> {
  public ES6ImportSpecifierElementType() {
    super("IMPORT_SPECIFIER");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ImportSpecifierImpl(node);
  }
}
