/*
 * A call-like new expression; getArrayInitializingType may return null.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSNewExpression extends JSCallLikeExpression, JSImplicitElementProvider {
  @Nullable PsiElement getArrayInitializingType();
}
