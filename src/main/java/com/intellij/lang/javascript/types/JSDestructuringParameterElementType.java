/*
 * Ties the DESTRUCTURING_PARAMETER node type to its PSI: construct wraps each parsed node of this
 * type in a JSDestructuringParameterImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringParameterImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringParameterElementType extends JSElementType<JSDestructuringParameter> {

  public JSDestructuringParameterElementType() {
    super("DESTRUCTURING_PARAMETER");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // A new wrapper per call over the given node, so null is never returned.
    return new JSDestructuringParameterImpl(node);
  }
}
