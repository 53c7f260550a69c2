package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSTryStatement;
import org.jetbrains.annotations.NotNull;

/**
 * Entry of the finally block of a try statement, reached from the try end, the catches and abrupt exits.
 */
public class JSFinallyEntryInstruction extends DetachedInstructionImpl {
  /**
   * Keyed on the whole try statement, while the finally end uses the finally block itself.
   */
  public JSFinallyEntryInstruction(@NotNull JSTryStatement tryStatement) {
    super(tryStatement);
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "FINALLY ENTRY " + super.getElementPresentation();
  }
}
