package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;

/**
 * Visits syntax tree nodes of JavaScript files; subclasses decide what to do with each node.
 */
public class JSNodeVisitor {
  /**
   * Every node goes to visitElement, so overriding it sees all nodes.
   */
  public void visit(ASTNode node) {
    visitElement(node);
  }

  public void visitElement(ASTNode node) {
  }
}
