/*
 * Node visitor that, after the base handling of a node, visits each child in order, so the whole
 * subtree is walked depth-first.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;

public class JSRecursiveNodeVisitor extends JSNodeVisitor {

  @Override
  public void visitElement(final ASTNode e) {
    super.visitElement(e);
    for (ASTNode elt = e.getFirstChildNode(); elt != null; elt = elt.getTreeNext()) {
      visit(elt);
    }
  }
}
