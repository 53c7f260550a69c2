/*
 * An expression that is a thenable element over expressions, adding nothing else.
 */
package com.intellij.lang.javascript.psi;

public interface JSConditionalExpression extends JSExpression, JSThenableElement<JSExpression> {
}
