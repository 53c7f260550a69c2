/*
 * Marker binary expression type that adds no members of its own.
 */
package com.intellij.lang.javascript.psi;

public interface JSCommaExpression extends JSBinaryExpression {
}
