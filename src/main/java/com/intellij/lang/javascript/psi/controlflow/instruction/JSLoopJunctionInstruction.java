package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The point where a loop starts each iteration. Predecessors present when it is added come from before the loop
 * ("regular"); edges added later are back edges from the loop body or continue.
 */
public class JSLoopJunctionInstruction extends DetachedInstructionImpl {
  /**
   * Predecessors at the moment the junction is placed; empty until addNodeAndMarkRegularPred runs.
   */
  private final List<Instruction> myRegularPred = new ArrayList<>();

  public JSLoopJunctionInstruction(@NotNull PsiElement loop) {
    super(loop);
  }

  /**
   * Adds the junction after the current instruction and remembers the predecessors it has at that moment as the
   * ones entering the loop from outside.
   */
  public void addNodeAndMarkRegularPred(@NotNull ControlFlowBuilder builder) {
    addNode(builder);
    // Clearing first makes a repeated call replace the snapshot rather than add duplicates.
    myRegularPred.clear();
    myRegularPred.addAll(allPred());
  }

  public @NotNull Collection<Instruction> getRegularPred() {
    return Collections.unmodifiableList(myRegularPred);
  }

  public boolean isBackEdge(@NotNull Instruction pred) {
    // Anything not in the snapshot is a back edge, so every predecessor counts as one if the
    // junction was never marked.
    return !myRegularPred.contains(pred);
  }

  @Override
  protected @NotNull String getElementPresentation() {
    return "LOOP JUNCTION " + super.getElementPresentation();
  }
}
