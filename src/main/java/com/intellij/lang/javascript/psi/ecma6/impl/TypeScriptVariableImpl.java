/*
 * Variable element for TypeScript, built either from the syntax tree or from a stub; every method
 * comes from the shared variable implementation.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript variable; its written type, when there is one, is its type.
 */
public class TypeScriptVariableImpl extends JSVariableImpl<JSVariableStub<JSVariable>> {
  /**
   * Builds the variable from a parsed node; the constructor below builds it from a stub and its
   * element type.
   */
  public TypeScriptVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptVariableImpl(@NotNull JSVariableStub<JSVariable> stub, @NotNull IElementType type) {
    super(stub, type);
  }
}
