/*
 * Element type for functions declared as object properties, named FUNCTION_PROPERTY by default.
 * PsiT lets a subclass bind a narrower JSFunctionProperty type, but construct builds a
 * JSFunctionPropertyImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.impl.JSFunctionPropertyImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFunctionPropertyElementTypeImpl<PsiT extends JSFunctionProperty> extends JSFunctionElementTypeBase<PsiT> implements JSFunctionPropertyElementType {
  public JSFunctionPropertyElementTypeImpl() {
    super("FUNCTION_PROPERTY");
  }

  /**
   * Gives a subclass the same construction under its own debug name.
   */
  protected JSFunctionPropertyElementTypeImpl(String name) {
    super(name);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Each call returns a new wrapper, so this never yields null despite the annotation.
    return new JSFunctionPropertyImpl<>(node);
  }
}
