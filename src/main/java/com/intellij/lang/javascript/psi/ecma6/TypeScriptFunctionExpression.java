/*
 * A TypeScript function that is also a function expression.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunctionExpression;

public interface TypeScriptFunctionExpression extends TypeScriptFunction, JSFunctionExpression {
}
