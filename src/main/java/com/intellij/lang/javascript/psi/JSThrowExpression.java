/*
 * A throw written as a prefix expression and counted as a function exit point.
 */
package com.intellij.lang.javascript.psi;

public interface JSThrowExpression extends JSPrefixExpression, JSFunctionExitPoint {
}
