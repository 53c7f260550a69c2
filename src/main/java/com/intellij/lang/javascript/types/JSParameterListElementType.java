/*
 * Element type for parameter lists, named PARAMETER_LIST by default, whose construct wraps each
 * node in a new JSParameterListImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSParameterListElementType extends JSElementType<JSParameterList> {
  public JSParameterListElementType() {
    this("PARAMETER_LIST");
  }

  /**
   * Protected, so only subclasses choose another name while keeping the same construction.
   */
  protected JSParameterListElementType(String name) {
    super(name);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSParameterListImpl(node);
  }
}
