/*
 * Implements export declarations on the shared stubbed declaration base, which supplies the from
 * clause lookup. Visitor calls are dispatched to the JS-specific callback. Export specifiers are
 * gathered by scanning the node's direct children, and the export-all test looks for a `*` token
 * among those same direct children.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * `export {a, b as c}`, `export * from "module"` and the like.
 */
public class ES6ExportDeclarationImpl extends ES6ImportExportDeclarationImpl<JSStubElement<ES6ExportDeclaration>> implements ES6ExportDeclaration {
  public ES6ExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a JSElementVisitor has visitES6ExportDeclaration; any other visitor gets the generic
    // visitElement callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6ExportDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public ES6ExportSpecifier @NotNull [] getExportSpecifiers() {
    List<ES6ExportSpecifier> specifiers = new ArrayList<>();
    // Walks direct children only, in source order, so specifiers nested inside another child are
    // not collected; with none found the result is an empty array.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportSpecifier specifier) specifiers.add(specifier);
    }
    return specifiers.toArray(new ES6ExportSpecifier[0]);
  }

  /**
   * `export * from "module"`.
   */
  @Override
  public boolean isExportAll() {
    // Only a direct child counts; a `*` token nested deeper would not make this true.
    return getNode().findChildByType(JSTokenTypes.MULT) != null;
  }
}
