package com.intellij.lang.javascript.psi;

/**
 * A scope that executes on its own: a file, a function or an embedded script.
 */
public interface JSExecutionScope extends JSElement {
}
