/*
 * Maps Flow class expression nodes to PSI, keeping the rest of the TypeScript class element type's
 * behaviour and overriding only construct.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A Flow class expression, built like a TypeScript class expression.
 */
public final class FlowJSClassExpressionElementType extends TypeScriptClassElementType {
  public FlowJSClassExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // The override supplies the class expression implementation, while the debug name stays
    // whatever the caller passed.
    return new TypeScriptClassExpressionImpl(node);
  }
}
