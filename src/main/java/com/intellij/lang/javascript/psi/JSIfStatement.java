/*
 * A statement that is thenable over statements, adding no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSIfStatement extends JSStatement, JSThenableElement<JSStatement> {
}
