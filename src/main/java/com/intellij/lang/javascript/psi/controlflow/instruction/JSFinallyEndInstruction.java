package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSStatement;
import org.jetbrains.annotations.NotNull;

/**
 * End of a finally block: a marker from which flow goes on to whatever follows the try statement, to an enclosing
 * handler, or to the exit.
 */
public class JSFinallyEndInstruction extends DetachedInstructionImpl implements TransparentInstruction {
  /**
   * Serves both as marker id and in the presentation, e.g. TRANSPARENT finally-end followed by the
   * element.
   */
  private static final String MARKER_ID = "finally-end";

  /**
   * Keyed on the finally block statement, unlike the entry, which is keyed on the try statement.
   */
  public JSFinallyEndInstruction(@NotNull JSStatement finallyStatement) {
    super(finallyStatement);
  }

  /**
   * Adds the marker after the current instruction, numbering it and taking the pending edges that lead out of the
   * finally block.
   */
  public void addTransparentNode(@NotNull ControlFlowBuilder builder) {
    // Only delegates to addNode.
    addNode(builder);
  }

  @Override
  public @NotNull String getMarkerId() {
    return MARKER_ID;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "TRANSPARENT " + MARKER_ID + " " + super.getElementPresentation();
  }
}
