/*
 * A function that also stands as a statement.
 */
package com.intellij.lang.javascript.psi;

public interface JSFunctionDeclaration extends JSFunction, JSStatement {
}
