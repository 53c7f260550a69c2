/*
 * A marker subtype of JSVariable that declares no members of its own.
 */
package com.intellij.lang.javascript.psi;

public interface JSLocalVariable extends JSVariable {
}
