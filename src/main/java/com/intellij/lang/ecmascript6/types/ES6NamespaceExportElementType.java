/*
 * Element type named NAMESPACE_EXPORT; construct wraps each AST node in a new
 * ES6NamespaceExportImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamespaceExportImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6NamespaceExportElementType extends JSElementType<ES6NamespaceExport> {
  public ES6NamespaceExportElementType() {
    super("NAMESPACE_EXPORT");
  }

  /**
   * Makes a new PSI object per call and keeps no reference to it or to the node.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6NamespaceExportImpl(node);
  }
}
