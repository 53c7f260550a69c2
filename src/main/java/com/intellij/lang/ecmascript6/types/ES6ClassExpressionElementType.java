/*
 * Element type for class expressions that keeps the behaviour of the class element type but builds
 * an ES6ClassExpressionImpl instead of an ES6ClassImpl from each node.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ClassExpressionElementType extends ES6ClassElementType {
  public ES6ClassExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ClassExpressionImpl(node);
  }
}
