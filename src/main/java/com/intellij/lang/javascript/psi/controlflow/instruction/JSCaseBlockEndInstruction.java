package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import org.jetbrains.annotations.NotNull;

/**
 * End of the statements of a case clause that did not end abruptly; it falls through into the next clause.
 */
public class JSCaseBlockEndInstruction extends InstructionImpl {
  private final @NotNull JSCaseBlockInstruction myBeginInstruction;

  public JSCaseBlockEndInstruction(@NotNull ControlFlowBuilder builder, @NotNull JSCaseBlockInstruction beginInstruction) {
    // Shares the clause element with its begin instruction, so both ends map to the same case
    // clause.
    super(builder, beginInstruction.getElement());
    myBeginInstruction = beginInstruction;
  }

  public @NotNull JSCaseBlockInstruction getBeginInstruction() {
    return myBeginInstruction;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    // Shows the begin's index, e.g. CASE BLOCK END -1 for the no-match block.
    return "CASE BLOCK END " + myBeginInstruction.getCaseIndex() + " " + super.getElementPresentation();
  }
}
