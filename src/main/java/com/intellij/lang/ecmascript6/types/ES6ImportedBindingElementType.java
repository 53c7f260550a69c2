/*
 * Element type named IMPORTED_BINDING; construct wraps each AST node in a new
 * ES6ImportedBindingImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportedBindingImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ImportedBindingElementType extends JSElementType<ES6ImportedBinding> {
  public ES6ImportedBindingElementType() {
    super("IMPORTED_BINDING");
  }

  /**
   * The parameter is annotated not null, and the new PSI object is returned without any further
   * set-up.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ImportedBindingImpl(node);
  }
}
