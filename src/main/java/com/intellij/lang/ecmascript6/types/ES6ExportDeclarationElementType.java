/*
 * Element type for export declarations, named EXPORT_DECLARATION by default; construct wraps each
 * AST node in a new ES6ExportDeclarationImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDeclarationImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ES6ExportDeclarationElementType extends JSElementType<ES6ExportDeclaration> {
  public ES6ExportDeclarationElementType() {
    this("EXPORT_DECLARATION");
  }

  /**
   * Lets subclasses pick another debug name; they keep the same construct unless they override it.
   */
  protected ES6ExportDeclarationElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportDeclarationImpl(node);
  }
}
