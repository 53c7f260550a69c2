// Stand-in for the host platform: an instruction made ahead of time and numbered when it is added to a builder.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetachedInstructionImpl extends InstructionBaseImpl {
  private int myNumber = -1;

  public DetachedInstructionImpl(@Nullable PsiElement element) {
    super(element);
  }

  @Override
  public int num() {
    return myNumber;
  }

  /** Numbers the instruction and appends it to the builder's list, with no edge and no change of the current instruction. */
  public void addToInstructions(@NotNull ControlFlowBuilder builder) {
    myNumber = builder.instructionCount++;
    builder.instructions.add(this);
  }

  /** Numbers the instruction and adds it after the current one, taking the pending edges it lies outside of. */
  public void addNode(@NotNull ControlFlowBuilder builder) {
    myNumber = builder.instructionCount++;
    builder.addNodeAndCheckPending(this);
  }
}
