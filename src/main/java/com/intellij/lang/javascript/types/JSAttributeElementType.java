/*
 * Ties the ATTRIBUTE node type to its PSI, wrapping each node of this type in a JSAttributeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSAttributeElementType extends JSElementType<JSAttribute> {
  public JSAttributeElementType() {
    super("ATTRIBUTE");
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Always returns a new, non-null wrapper bound to the given node.
    return new JSAttributeImpl(node);
  }
}
