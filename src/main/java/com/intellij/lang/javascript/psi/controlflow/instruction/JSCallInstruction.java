package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSCallExpression;
import org.jetbrains.annotations.NotNull;

/**
 * A call, made after its callee and arguments were evaluated. A call may change what is known about outer
 * variables, and a call of a function returning never ends the flow.
 */
public class JSCallInstruction extends InstructionImpl {
  /**
   * Add it after the callee and arguments, so their reads come before the call.
   */
  public JSCallInstruction(@NotNull ControlFlowBuilder builder, @NotNull JSCallExpression callExpression) {
    super(builder, callExpression);
  }

  public @NotNull JSCallExpression getCallExpression() {
    // The cast holds because the constructor only takes a call expression as the element.
    return (JSCallExpression)getElement();
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "CALL " + super.getElementPresentation();
  }
}
