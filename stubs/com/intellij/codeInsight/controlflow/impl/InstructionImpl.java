// Stand-in for the host platform: an instruction numbered in the order its builder made it.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstructionImpl extends InstructionBaseImpl {
  private final int myNumber;

  public InstructionImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element) {
    super(element);
    myNumber = builder.instructionCount++;
  }

  @Override
  public int num() {
    return myNumber;
  }
}
