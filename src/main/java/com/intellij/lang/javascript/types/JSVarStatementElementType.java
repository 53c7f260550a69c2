/*
 * Element type for var statements that turns each matching AST node into a JSVarStatementImpl,
 * with VAR_STATEMENT as the default debug name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSVarStatementElementType extends JSElementType<JSVarStatement>{
  public JSVarStatementElementType() {
    this("VAR_STATEMENT");
  }

  /**
   * Public and non-final, so a caller or subclass can register a type under another debug name
   * that still builds the same PSI class.
   */
  public JSVarStatementElementType(String name) {
    super(name);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSVarStatementImpl(node);
  }
}
