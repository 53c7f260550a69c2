/*
 * Defines CASE_CLAUSE as a composite type whose created AST node is itself a JSCaseClauseImpl, not
 * a separate PSI wrapper.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSCompositeElementType;
import com.intellij.lang.javascript.psi.impl.JSCaseClauseImpl;

import org.jetbrains.annotations.NotNull;

public class JSCaseClauseElementType extends JSCompositeElementType {
  public JSCaseClauseElementType() {
    super("CASE_CLAUSE");
  }

  @NotNull
  public ASTNode createCompositeNode() {
    // The node is built with this type as its element type.
    return new JSCaseClauseImpl(this);
  }
}
