/*
 * Creates PSI for TypeScript parameter lists, reusing the parameter list element type base and
 * replacing only construct.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptParameterListElementType extends JSParameterListElementType {
  public TypeScriptParameterListElementType() {
    super("TYPESCRIPT_PARAMETER_LIST");
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Builds a new TypeScriptParameterListImpl around the node on each call.
    return new TypeScriptParameterListImpl(node);
  }
}
