/*
 * A static block that is both an execution scope and a control-flow scope.
 */
package com.intellij.lang.javascript.psi;

public interface JSStaticBlock extends JSElement, JSExecutionScope, JSControlFlowScope {
}
