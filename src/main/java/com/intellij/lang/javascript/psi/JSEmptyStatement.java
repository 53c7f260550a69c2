/*
 * Marker statement type that adds nothing to JSStatement.
 */
package com.intellij.lang.javascript.psi;

public interface JSEmptyStatement extends JSStatement {
}
