/*
 * Turns new-expression AST nodes into TypeScriptNewExpressionImpl PSI objects, extending
 * JSElementType directly rather than a type element base.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNewExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNewExpressionElementType extends JSElementType<TypeScriptNewExpression> {
  public TypeScriptNewExpressionElementType() {
    super("TYPESCRIPT_NEW_EXPRESSION");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Each call yields a distinct wrapper around the node it was given, never null.
    return new TypeScriptNewExpressionImpl(node);
  }
}
