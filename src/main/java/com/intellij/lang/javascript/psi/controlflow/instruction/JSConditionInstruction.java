package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * One outcome of a condition: the flow that continues when the condition evaluates to {@link #getValue()}.
 * A condition gets two of them, one per outcome; the state tells whether the condition is known to be constant.
 */
public class JSConditionInstruction extends DetachedInstructionImpl {
  public enum ConditionState {
    UNKNOWN,
    CONDITION_ALWAYS_TRUE,
    CONDITION_ALWAYS_FALSE;

    /**
     * A known constant maps to its state: true gives CONDITION_ALWAYS_TRUE, false gives
     * CONDITION_ALWAYS_FALSE.
     */
    public static @NotNull ConditionState toCondition(boolean value) {
      return value ? CONDITION_ALWAYS_TRUE : CONDITION_ALWAYS_FALSE;
    }
  }

  private final boolean myValue;
  private final @NotNull ConditionState myState;

  public JSConditionInstruction(@NotNull PsiElement element, boolean value, @NotNull ConditionState state) {
    super(element);
    myValue = value;
    myState = state;
  }

  /**
   * The outcome of the condition this instruction stands for.
   */
  public boolean getValue() {
    return myValue;
  }

  public @NotNull ConditionState getState() {
    return myState;
  }

  /**
   * True when the condition is constant and never takes this instruction's outcome.
   */
  public boolean isNeverReachable() {
    // Value true with CONDITION_ALWAYS_FALSE, or value false with CONDITION_ALWAYS_TRUE, is
    // unreachable; UNKNOWN is never unreachable.
    return myValue ? myState == ConditionState.CONDITION_ALWAYS_FALSE : myState == ConditionState.CONDITION_ALWAYS_TRUE;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    // UNKNOWN is left out: e.g. CONDITION true, or CONDITION false CONDITION_ALWAYS_TRUE.
    return "CONDITION " + myValue + (myState == ConditionState.UNKNOWN ? "" : " " + myState) + " " + super.getElementPresentation();
  }
}
