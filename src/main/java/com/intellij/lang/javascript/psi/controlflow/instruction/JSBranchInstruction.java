package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Start of a branch of a statement or expression that chooses between two ways: the then (true) or the else
 * (false) side of an if, a conditional expression, a loop or a logical expression.
 */
public class JSBranchInstruction extends JSConditionInstruction {
  /**
   * Which construct made the branch, so consumers can treat loops apart from if, conditional and
   * logical expressions.
   */
  public enum BranchOwner {
    IF,
    CONDITIONAL_EXPRESSION,
    LOGICAL_EXPRESSION,
    FOR,
    WHILE
  }

  private final @NotNull BranchOwner myBranchOwner;

  public JSBranchInstruction(@NotNull PsiElement element, @NotNull BranchOwner branchOwner, boolean value, @NotNull ConditionState state) {
    super(element, value, state);
    myBranchOwner = branchOwner;
  }

  public @NotNull BranchOwner getBranchOwner() {
    return myBranchOwner;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    // Combines with the condition's own text, e.g. BRANCH IF CONDITION true followed by the
    // element.
    return "BRANCH " + myBranchOwner + " " + super.getElementPresentation();
  }
}
