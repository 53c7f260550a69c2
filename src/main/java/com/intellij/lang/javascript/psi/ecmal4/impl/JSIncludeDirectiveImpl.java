/*
 * A stubbed statement that implements JSIncludeDirective, with every behavior inherited from
 * JSStubbedStatementImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSIncludeDirective;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * The ActionScript `include "file.as"` directive.
 */
public class JSIncludeDirectiveImpl extends JSStubbedStatementImpl<JSStubElement<JSIncludeDirective>> implements JSIncludeDirective {
  /**
   * Built from a parsed node; no constructor taking a stub is declared here.
   */
  public JSIncludeDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }
}
