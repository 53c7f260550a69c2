/*
 * A stub-backed tree element for a namespace-use directive that adds no behaviour of its own and
 * only passes its AST node to the stubbed statement base.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * The ActionScript `use namespace name;` directive.
 */
public class JSUseNamespaceDirectiveImpl extends JSStubbedStatementImpl<JSStubElement<JSUseNamespaceDirective>> implements JSUseNamespaceDirective {
  public JSUseNamespaceDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }
}
