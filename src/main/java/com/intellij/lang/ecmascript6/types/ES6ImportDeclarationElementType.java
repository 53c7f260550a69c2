/*
 * Element type named IMPORT_DECLARATION; construct wraps each AST node in a new
 * ES6ImportDeclarationImpl. The class is final, so its debug name and PSI class cannot be changed
 * by subclassing.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportDeclarationImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportDeclarationElementType extends JSElementType<ES6ImportDeclaration> {
  public ES6ImportDeclarationElementType() {
    super("IMPORT_DECLARATION");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ImportDeclarationImpl(node);
  }
}
