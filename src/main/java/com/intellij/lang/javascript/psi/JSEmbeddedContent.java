/*
 * Embedded content that is an execution and control flow scope and reports its element type.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface JSEmbeddedContent extends JSElement, JSExecutionScope, JSControlFlowScope {
  @NotNull IElementType getIElementType();
}
