/*
 * The first node of a control flow, added through the builder like the other instructions. Besides
 * its PSI element, which may be null, it keeps the scope the flow belongs to, so an analysis can
 * reach that scope from the start node.
 */
package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * First instruction of a flow; it carries the scope the flow was built for.
 */
public class JSEntryPointInstruction extends InstructionImpl {
  private final @NotNull JSControlFlowScope myScope;

  /**
   * The element may be null, so the scope is stored on its own and stays available even when there
   * is no element.
   */
  public JSEntryPointInstruction(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull JSControlFlowScope scope) {
    super(builder, element);
    myScope = scope;
  }

  public @NotNull JSControlFlowScope getScope() {
    return myScope;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "ENTRY " + super.getElementPresentation();
  }
}
