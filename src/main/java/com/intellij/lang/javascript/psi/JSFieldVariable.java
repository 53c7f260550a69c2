/*
 * A variable subtype that adds no members.
 */
package com.intellij.lang.javascript.psi;

public interface JSFieldVariable extends JSVariable {
}
