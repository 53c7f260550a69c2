/*
 * A property that is also a function.
 */
package com.intellij.lang.javascript.psi;

public interface JSFunctionProperty extends JSProperty, JSFunction {
}
