package com.intellij.lang.javascript.psi;

/**
 * A statement whose header declares variables: the for loops; a var statement there takes no semicolon.
 */
public interface JSVariableDeclaringScope extends JSElement {
}
