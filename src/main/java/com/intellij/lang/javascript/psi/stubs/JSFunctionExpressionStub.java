/*
 * Function stub for function expressions that also tells arrow functions and shorthand arrows
 * apart.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

public interface JSFunctionExpressionStub<T extends JSFunctionExpression> extends JSFunctionStubBase<T> {
  boolean isArrowFunction();

  boolean isShorthandArrowFunction();
}
