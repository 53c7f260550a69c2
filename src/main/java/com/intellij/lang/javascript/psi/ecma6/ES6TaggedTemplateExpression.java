/*
 * A tagged template expression that adds no members to a plain expression.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

public interface ES6TaggedTemplateExpression extends JSExpression {
}
