package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A name declared by a var, let or const statement.
 */
public class JSVariableImpl<T extends JSVariableStub<?>> extends JSVariableBaseImpl<T> {
  /**
   * Adds nothing to the base. One constructor builds from the tree and the other from a stub.
   */
  public JSVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSVariableImpl(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }
}
