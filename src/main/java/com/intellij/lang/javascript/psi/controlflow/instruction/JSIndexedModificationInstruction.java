/*
 * A control-flow node for an assignment to an indexed element. The whole assignment is its
 * element, and the qualifier being indexed is kept beside it, so a flow analysis can tell whose
 * type may change.
 */
package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.NotNull;

/**
 * An assignment to an element of a narrowable reference, {@code a[i] = v}, which may widen an evolving array type.
 */
public class JSIndexedModificationInstruction extends InstructionImpl {
  /**
   * The expression being indexed, for example a in a[i] = v; it is stored because the element is
   * the whole assignment.
   */
  private final @NotNull JSExpression myQualifier;

  public JSIndexedModificationInstruction(@NotNull ControlFlowBuilder builder,
                                          @NotNull JSAssignmentExpression assignment,
                                          @NotNull JSExpression qualifier) {
    super(builder, assignment);
    myQualifier = qualifier;
  }

  public @NotNull JSAssignmentExpression getAssignment() {
    // The cast holds because the constructor passes the assignment to the base class as the
    // element.
    return (JSAssignmentExpression)getElement();
  }

  public @NotNull JSExpression getQualifier() {
    return myQualifier;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "INDEXED MODIFICATION " + super.getElementPresentation();
  }
}
