/*
 * A stubbed statement that implements JSImportStatement, with every behavior inherited from
 * JSStubbedStatementImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * The ActionScript `import package.Name;` statement.
 */
public class JSImportStatementImpl extends JSStubbedStatementImpl<JSStubElement<JSImportStatement>> implements JSImportStatement {
  /**
   * Built from a parsed node; no constructor taking a stub is declared here.
   */
  public JSImportStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
