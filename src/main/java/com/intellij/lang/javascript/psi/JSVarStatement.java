/*
 * Describes a variable declaration statement, which can be backed by a stub: the keyword it starts
 * with and the variables and other declarations it introduces.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSVarStatement extends JSStatement, JSAttributeListOwner, StubBasedPsiElement<JSVarStatementStub> {
  /**
   * The three keywords a declaration statement can use; getVarKeyword may also return null.
   */
  enum VarKeyword {
    VAR, LET, CONST
  }

  JSVariable @NotNull [] getVariables();

  JSVariable @NotNull [] getStubSafeVariables();

  @NotNull JSElement @NotNull [] getDeclarations();

  @Nullable VarKeyword getVarKeyword();
}
