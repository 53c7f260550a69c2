/*
 * A namespace declaration handled as a variable. It changes only how its name token is found,
 * which is by scanning forward from the namespace keyword.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ActionScript `namespace name = "uri";` declaration.
 */
public class JSNamespaceDeclarationImpl extends JSVariableImpl<JSVariableStub<JSNamespaceDeclaration>> implements JSNamespaceDeclaration {
  public JSNamespaceDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The name after the namespace keyword.
   */
  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // With no namespace keyword the loop never starts, and the result is null.
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.NAMESPACE_KEYWORD);
    for (ASTNode node = keyword != null ? keyword.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      // The first token after the keyword that belongs to IDENTIFIER_TOKENS_SET is the name, for
      // example `ns` in `namespace ns = ...`.
      if (IDENTIFIER_TOKENS_SET.contains(node.getElementType())) return node;
    }
    return null;
  }
}
