// Stand-in for the host platform: a marker instruction of the flow graph.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransparentInstructionImpl extends InstructionImpl implements TransparentInstruction {
  private final String myMarkerId;

  public TransparentInstructionImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull String markerId) {
    super(builder, element);
    myMarkerId = markerId;
  }

  @Override
  public @NotNull String getMarkerId() {
    return myMarkerId;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "TRANSPARENT " + myMarkerId + " " + super.getElementPresentation();
  }
}
