package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A class field declaration: a var statement whose variables are the fields.
 */
public final class ES6FieldStatementElementType extends JSVarStatementElementType {
  public ES6FieldStatementElementType() {
    super("FIELD_STATEMENT");
  }

  /**
   * The parent type's var statement handling is kept, but the PSI is the field statement.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6FieldStatementImpl(node);
  }
}
