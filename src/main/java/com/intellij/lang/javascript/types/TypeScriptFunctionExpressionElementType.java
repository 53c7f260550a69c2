/*
 * Element type for TypeScript function expressions: a JS function expression type whose construct
 * builds TypeScriptFunctionExpressionImpl instead.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionExpressionElementType extends JSFunctionExpressionElementType {
  public TypeScriptFunctionExpressionElementType() {
    this("TYPESCRIPT_FUNCTION_EXPRESSION");
  }

  /**
   * The Flow function expression type uses this constructor to supply its own name, and it keeps
   * this construct.
   */
  protected TypeScriptFunctionExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptFunctionExpressionImpl(node);
  }
}
