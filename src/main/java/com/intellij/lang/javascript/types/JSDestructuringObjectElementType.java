/*
 * Ties the DESTRUCTURING_OBJECT node type to its PSI: construct wraps each parsed node of this
 * type in a JSDestructuringObjectImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringObjectImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringObjectElementType extends JSElementType<JSDestructuringObject> {
  public JSDestructuringObjectElementType() {
    super("DESTRUCTURING_OBJECT");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // Each call makes a new wrapper around the node, so the result is never null.
    return new JSDestructuringObjectImpl(node);
  }
}
