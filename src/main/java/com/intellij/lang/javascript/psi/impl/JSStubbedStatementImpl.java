/*
 * Gives statements that can be created from a stub or from a tree node the same visitor dispatch
 * as tree-only statements: JavaScript visitors reach visitJSStatement and others reach
 * visitElement. Subclasses with a specific visit method, such as return statements, override
 * accept.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A statement that may be backed by a stub.
 */
public abstract class JSStubbedStatementImpl<T extends StubElement> extends JSStubElementImpl<T> implements JSStatement {
  public JSStubbedStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSStubbedStatementImpl(@NotNull T stub, @NotNull IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
