/*
 * A destructuring element that can also stand in a parameter list.
 */
package com.intellij.lang.javascript.psi;

public interface JSDestructuringParameter extends JSDestructuringElement, JSParameterListElement {
}
