/*
 * An expression placeholder that can also act as an initializer owner.
 */
package com.intellij.lang.javascript.psi;

public interface JSEmptyExpression extends JSExpression, JSInitializerOwner {
}
