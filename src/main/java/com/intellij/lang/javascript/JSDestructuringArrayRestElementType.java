/*
 * Element type named DESTRUCTURING_ARRAY_REST; construct wraps each AST node in a new
 * JSDestructuringArrayRestElementImpl.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayRestElementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Element type of the rest element of an array pattern.
 */
public final class JSDestructuringArrayRestElementType extends JSElementType<JSDestructuringArrayRestElement> {
  public JSDestructuringArrayRestElementType() {
    super("DESTRUCTURING_ARRAY_REST");
  }

  /**
   * Each call builds a new PSI object around the given node; the node must not be null.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSDestructuringArrayRestElementImpl(node);
  }
}
