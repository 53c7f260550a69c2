/*
 * A class that is also an expression; its own name identifier is nullable, since a JavaScript
 * class expression may have no name.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSClassExpression extends JSClass, JSExpression {
  @Nullable PsiElement getOwnNameIdentifier();
}
