package com.intellij.lang.javascript.psi;

/**
 * A scope with a control flow of its own: files, functions, blocks of embedded code.
 */
public interface JSControlFlowScope extends JSElement {
}
