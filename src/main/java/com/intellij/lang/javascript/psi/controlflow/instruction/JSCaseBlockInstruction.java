package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Start of the statements of a case clause, entered when the clause matches or by fall-through. Index -1, on the
 * switch statement itself, stands for "no clause matched" when the switch has no trailing default.
 */
public class JSCaseBlockInstruction extends DetachedInstructionImpl {
  /**
   * Clause position; any negative value marks the no-match block.
   */
  private final int myCaseIndex;

  public JSCaseBlockInstruction(@NotNull PsiElement element, int caseIndex) {
    super(element);
    myCaseIndex = caseIndex;
  }

  public int getCaseIndex() {
    return myCaseIndex;
  }

  /**
   * Tests for any negative index, so a value below -1 also counts as no match.
   */
  public boolean isNoMatchBlock() {
    return myCaseIndex < 0;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "CASE BLOCK " + myCaseIndex + " " + super.getElementPresentation();
  }
}
