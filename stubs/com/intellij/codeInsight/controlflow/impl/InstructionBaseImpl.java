// Stand-in for the host platform: the successor and predecessor lists an instruction keeps.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class InstructionBaseImpl implements Instruction {
  private final List<Instruction> mySucc = new ArrayList<>();
  private final List<Instruction> myPred = new ArrayList<>();
  protected final @Nullable PsiElement myElement;

  protected InstructionBaseImpl(@Nullable PsiElement element) {
    myElement = element;
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull List<Instruction> allSucc() {
    return mySucc;
  }

  @Override
  public @NotNull List<Instruction> allPred() {
    return myPred;
  }

  protected @NotNull String getElementPresentation() {
    return myElement == null ? "" : "element: " + myElement;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder().append(num()).append('(');
    for (int i = 0; i < mySucc.size(); i++) {
      if (i > 0) builder.append(',');
      builder.append(mySucc.get(i).num());
    }
    return builder.append(") ").append(getElementPresentation()).toString();
  }
}
