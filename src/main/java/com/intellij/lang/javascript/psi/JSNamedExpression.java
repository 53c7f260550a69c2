/*
 * A marker subtype of JSExpression that declares no members of its own.
 */
package com.intellij.lang.javascript.psi;

public interface JSNamedExpression extends JSExpression {
}
