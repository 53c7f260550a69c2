package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;

import org.jetbrains.annotations.NotNull;

/**
 * The ActionScript `namespace name = "uri";` declaration.
 */
public class JSNamespaceDeclarationImpl extends JSVariableImpl<JSVariableStub<JSNamespaceDeclaration>> implements JSNamespaceDeclaration {
  public JSNamespaceDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
