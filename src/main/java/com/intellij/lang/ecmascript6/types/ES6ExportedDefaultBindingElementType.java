/*
 * Element type named EXPORTED_DEFAULT_BINDING; construct wraps each AST node in a new
 * ES6ExportedDefaultBindingImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportedDefaultBindingImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ExportedDefaultBindingElementType extends JSElementType<ES6ExportedDefaultBinding> {
  public ES6ExportedDefaultBindingElementType() {
    super("EXPORTED_DEFAULT_BINDING");
  }

  /**
   * Creates a new PSI object on each call; the node, which must not be null, is passed straight to
   * the constructor.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportedDefaultBindingImpl(node);
  }
}
