/*
 * Element type named FIELD that reuses JSVariableElementType and changes only the PSI class:
 * construct wraps each AST node in a new ES6FieldImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6FieldImpl;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A class field; indexed as a non-local variable.
 */
public final class ES6FieldElementType extends JSVariableElementType {
  public ES6FieldElementType() {
    super("FIELD");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6FieldImpl(node);
  }
}
