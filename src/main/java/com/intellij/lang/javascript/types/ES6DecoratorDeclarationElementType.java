/*
 * Element type for decorator declarations, built on the shared function element base. Its
 * construct wraps each node in a new ES6DecoratorDeclarationImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6DecoratorDeclarationImpl;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.ecma6.ES6DecoratorDeclaration;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6DecoratorDeclarationElementType extends JSFunctionElementTypeBase<ES6DecoratorDeclaration> {
  public ES6DecoratorDeclarationElementType() {
    super("ES6_DECORATOR_DECLARATION");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A fresh PSI object is made for the given node on every call, and nothing is cached.
    return new ES6DecoratorDeclarationImpl(node);
  }
}
