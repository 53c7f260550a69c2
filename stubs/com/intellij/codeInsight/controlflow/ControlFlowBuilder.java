// Stand-in for the host platform: builds a control flow graph while a visitor walks a scope. Each new instruction
// follows the previous one unless the flow was cut; pending edges wait, each under a scope element, for the first
// instruction outside that scope (a null scope waits for the exit).
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.controlflow.impl.TransparentInstructionImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowBuilder {
  public final List<Instruction> instructions = new ArrayList<>();
  public final List<Pair<PsiElement, Instruction>> pending = new ArrayList<>();
  public @Nullable Instruction prevInstruction;
  public int instructionCount;

  @FunctionalInterface
  public interface PendingProcessor {
    void process(@Nullable PsiElement pendingScope, @NotNull Instruction instruction);
  }

  /** Starts the graph with an entry instruction and lets the visitor walk the children of the scope. */
  public void visitFor(@NotNull PsiElementVisitor visitor, @NotNull PsiElement scopeElement) {
    addEntryPointNode(scopeElement);
    scopeElement.acceptChildren(visitor);
  }

  /** The first instruction of the graph, made before the scope is walked. */
  protected void addEntryPointNode(@NotNull PsiElement startElement) {
    startNode(null);
  }

  /** Ends the graph with an exit instruction, which takes every pending edge. */
  public @NotNull ControlFlow completeControlFlow() {
    Instruction exit = new InstructionImpl(this, null);
    addNodeAndCheckPending(exit);
    Instruction[] result = instructions.toArray(Instruction.EMPTY_ARRAY);
    return () -> result.clone();
  }

  public @NotNull Instruction startNode(@Nullable PsiElement element) {
    Instruction instruction = new InstructionImpl(this, element);
    addNodeAndCheckPending(instruction);
    return instruction;
  }

  public @NotNull TransparentInstruction startTransparentNode(@Nullable PsiElement element, @NotNull String markerId) {
    TransparentInstruction instruction = new TransparentInstructionImpl(this, element, markerId);
    addNodeAndCheckPending(instruction);
    return instruction;
  }

  public void addNode(@NotNull Instruction instruction) {
    instructions.add(instruction);
    if (prevInstruction != null) addEdge(prevInstruction, instruction);
    prevInstruction = instruction;
  }

  public void addNodeAndCheckPending(@NotNull Instruction instruction) {
    addNode(instruction);
    checkPending(instruction);
  }

  public void addEdge(@Nullable Instruction from, @Nullable Instruction to) {
    if (from == null || to == null) return;
    if (!from.allSucc().contains(to)) from.allSucc().add(to);
    if (!to.allPred().contains(from)) to.allPred().add(from);
  }

  public void flowAbrupted() {
    prevInstruction = null;
  }

  public void addPendingEdge(@Nullable PsiElement pendingScope, @Nullable Instruction instruction) {
    if (instruction == null) return;
    pending.add(Pair.create(pendingScope, instruction));
  }

  /** Gives the instruction every pending edge whose scope it lies outside of; an exit (no element) takes them all. */
  public void checkPending(@NotNull Instruction instruction) {
    PsiElement element = instruction.getElement();
    List<Pair<PsiElement, Instruction>> rest = new ArrayList<>();
    for (Pair<PsiElement, Instruction> pair : pending) {
      PsiElement scope = pair.first;
      boolean connect = element == null || scope != null && !PsiTreeUtil.isAncestor(scope, element, false);
      if (connect) addEdge(pair.second, instruction);
      else rest.add(pair);
    }
    pending.clear();
    pending.addAll(rest);
  }

  /** Hands every pending edge to the processor, which may add them back. */
  public void processPending(@NotNull PendingProcessor processor) {
    List<Pair<PsiElement, Instruction>> copy = new ArrayList<>(pending);
    pending.clear();
    for (Pair<PsiElement, Instruction> pair : copy) processor.process(pair.first, pair.second);
  }

  /** Pending edges scoped to the element or below it are moved to the new scope. */
  public void updatePendingElementScope(@NotNull PsiElement element, @Nullable PsiElement newParentScope) {
    for (int i = 0; i < pending.size(); i++) {
      Pair<PsiElement, Instruction> pair = pending.get(i);
      if (pair.first != null && PsiTreeUtil.isAncestor(element, pair.first, false)) {
        pending.set(i, Pair.create(newParentScope, pair.second));
      }
    }
  }
}
