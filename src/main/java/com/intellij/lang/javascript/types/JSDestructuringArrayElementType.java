/*
 * Ties the DESTRUCTURING_ARRAY node type to its PSI, wrapping each node of this type in a
 * JSDestructuringArrayImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringArrayElementType extends JSElementType<JSDestructuringArray> {

  public JSDestructuringArrayElementType() {
    super("DESTRUCTURING_ARRAY");
  }

  @Override
  @Nullable
  public JSDestructuringArray construct(@NotNull final ASTNode node) {
    return new JSDestructuringArrayImpl(node);
  }
}
