/*
 * A call-like expression that exposes its nullable string argument, the element naming the
 * imported module.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface ES6ImportCall extends JSCallLikeExpression {
  @Nullable PsiElement getStringArgument();
}
