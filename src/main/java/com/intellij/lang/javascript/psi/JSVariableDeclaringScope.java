package com.intellij.lang.javascript.psi;

/**
 * A scope that holds var declarations: functions and files.
 */
public interface JSVariableDeclaringScope extends JSElement {
}
