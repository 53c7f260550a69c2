/*
 * PSI for the braced list of an import. It sends JS visitors to their named-imports hook and
 * collects the import specifiers among its direct children in source order.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The braces `{a, b as c}` of an import.
 */
public class ES6NamedImportsImpl extends JSStubElementImpl<JSStubElement<ES6NamedImports>> implements ES6NamedImports {
  public ES6NamedImportsImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not JS visitors fall back to the generic visitElement, so they still see
    // this element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6NamedImports(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public ES6ImportSpecifier @NotNull [] getSpecifiers() {
    List<ES6ImportSpecifier> specifiers = new ArrayList<>();
    // Only direct children are scanned, and the type test skips braces, commas and whitespace. An
    // empty `{}` gives an empty array.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportSpecifier specifier) specifiers.add(specifier);
    }
    return specifiers.toArray(new ES6ImportSpecifier[0]);
  }
}
