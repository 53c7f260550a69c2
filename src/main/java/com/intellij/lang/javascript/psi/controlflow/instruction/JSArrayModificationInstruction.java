package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A push or unshift call on a narrowable array reference, which may widen an evolving array type.
 */
public class JSArrayModificationInstruction extends InstructionImpl {
  /**
   * The callee, e.g. a.push in a.push(x), kept apart from the call itself.
   */
  private final @NotNull JSExpression myMethodExpression;

  public JSArrayModificationInstruction(@NotNull ControlFlowBuilder builder,
                                        @NotNull JSCallExpression callExpression,
                                        @NotNull JSExpression methodExpression) {
    super(builder, callExpression);
    myMethodExpression = methodExpression;
  }

  public @NotNull JSCallExpression getCallExpression() {
    // The cast holds because the constructor passes the call expression as the element.
    return (JSCallExpression)getElement();
  }

  public @NotNull JSExpression getMethodExpression() {
    return myMethodExpression;
  }

  /**
   * The array whose method is called, or null when the method is not called on a qualifier.
   */
  public @Nullable JSExpression getArrayExpression() {
    // Only a reference such as a.push has a qualifier; an unqualified push or any other kind of
    // method expression yields null.
    return myMethodExpression instanceof JSReferenceExpression ? ((JSReferenceExpression)myMethodExpression).getQualifier() : null;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "ARRAY MODIFICATION " + super.getElementPresentation();
  }
}
