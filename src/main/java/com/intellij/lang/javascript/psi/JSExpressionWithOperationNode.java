package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * An expression whose operator is a single token, such as a unary or binary operator.
 */
public interface JSExpressionWithOperationNode extends JSExpression {
  @Nullable ASTNode getOperationNode();

  /**
   * Null whenever getOperationNode is null; otherwise the operator token's element type.
   */
  default @Nullable IElementType getOperationSign() {
    ASTNode node = getOperationNode();
    return node != null ? node.getElementType() : null;
  }
}
