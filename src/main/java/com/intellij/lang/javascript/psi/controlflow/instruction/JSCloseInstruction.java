package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Marks the end of an element whose own node was started earlier, such as a class after its heritage clauses.
 */
public class JSCloseInstruction extends InstructionImpl {
  /**
   * Uses the same element as its opening node; the CLOSE prefix tells the two apart.
   */
  public JSCloseInstruction(@NotNull ControlFlowBuilder builder, @NotNull PsiElement element) {
    super(builder, element);
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "CLOSE " + super.getElementPresentation();
  }
}
