/*
 * A detached control-flow node for the entry of a catch block. It is built on the catch block
 * element, which getCatchBlock hands back, and its presentation begins with CATCH ENTRY.
 */
package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import org.jetbrains.annotations.NotNull;

/**
 * Entry of a catch block, reached from anywhere in its try block.
 */
public class JSCatchEntryInstruction extends DetachedInstructionImpl {
  public JSCatchEntryInstruction(@NotNull JSCatchBlock catchBlock) {
    super(catchBlock);
  }

  public @NotNull JSCatchBlock getCatchBlock() {
    // The cast holds because the constructor accepts only a JSCatchBlock as the element.
    return (JSCatchBlock)getElement();
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "CATCH ENTRY " + super.getElementPresentation();
  }
}
