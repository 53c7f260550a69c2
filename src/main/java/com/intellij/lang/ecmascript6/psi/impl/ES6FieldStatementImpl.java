package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A class field declaration, `static x = 1;`; its variables are the fields.
 */
public class ES6FieldStatementImpl extends JSVarStatementImpl {
  /**
   * Parsing and variable handling are inherited unchanged from JSVarStatementImpl.
   */
  public ES6FieldStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
