/*
 * A control-flow node for one access to a name, recording whether it reads, writes or does both.
 * The access kind is the platform detector's enum, and the name may be null. isRead and isWrite
 * both return true for the combined kind, so a compound assignment or ++ counts as both a read and
 * a write.
 */
package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An access to a variable or property by name: a read, a write (assignment, declaration, loop variable) or both
 * (compound assignment, ++ and --).
 */
public class JSReadWriteInstruction extends InstructionImpl {
  private final @NotNull ReadWriteAccessDetector.Access myAccess;
  private final @Nullable String myName;

  public JSReadWriteInstruction(@NotNull ControlFlowBuilder builder,
                                @NotNull PsiElement element,
                                @NotNull ReadWriteAccessDetector.Access access,
                                @Nullable String name) {
    super(builder, element);
    myAccess = access;
    myName = name;
  }

  public @NotNull ReadWriteAccessDetector.Access getAccess() {
    return myAccess;
  }

  public @Nullable String getName() {
    return myName;
  }

  /**
   * True for Write and ReadWrite; false only for Read.
   */
  public boolean isWrite() {
    return myAccess != ReadWriteAccessDetector.Access.Read;
  }

  /**
   * True for Read and ReadWrite; false only for Write.
   */
  public boolean isRead() {
    return myAccess != ReadWriteAccessDetector.Access.Write;
  }

  @Override
  protected @NotNull String getElementPresentation() {
    // Upper-cases the access kind, so a write of x shows as WRITE x followed by the base
    // presentation; a null name prints as null.
    return myAccess.toString().toUpperCase() + " " + myName + " " + super.getElementPresentation();
  }
}
