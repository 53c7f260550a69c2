/*
 * Common supertype of the array and object destructuring patterns; it declares no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSDestructuringContainer extends JSElement {
}
