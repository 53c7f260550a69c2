/*
 * A function used as an expression, with its own name identifier, flags for shorthand arrows and
 * anonymous calls, and the named element it is assigned to, which may be null.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSFunctionExpression extends JSFunction, JSExpression {
  @Nullable PsiElement getOwnNameIdentifier();

  boolean isShorthandArrowFunction();

  boolean isAnonymousFunctionCall();

  @Nullable JSQualifiedNamedElement getElementAssignedTo();
}
