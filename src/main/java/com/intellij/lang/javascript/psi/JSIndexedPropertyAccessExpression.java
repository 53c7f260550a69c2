/*
 * A qualified expression subtype that adds no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSIndexedPropertyAccessExpression extends JSQualifiedExpression {
}
