/*
 * A tree element for a binary expression that locates its operator and operands by walking child
 * nodes on every call, with the same scan as assignments. getOperationNode finds the operator leaf
 * after the first expression. The operand getters use that leaf as a boundary, so a missing
 * operator leaves a left operand but no right one.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `left op right`: the operator is the token between the operands.
 */
public class JSBinaryExpressionImpl extends JSExpressionImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getLOperand() {
    ASTNode operation = getOperationNode();
    // The operator bounds the search; if it is null, every child is scanned and the first
    // expression is returned.
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != operation; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getROperand() {
    ASTNode operation = getOperationNode();
    // The search starts after the operator, so white space or comments between them are skipped by
    // the type test.
    for (ASTNode node = operation != null ? operation.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  /**
   * The first leaf after the left operand that is not white space, a comment or an error.
   */
  @Override
  public @Nullable ASTNode getOperationNode() {
    boolean afterLeft = false;
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      Object psi = node.getPsi();
      if (psi instanceof JSExpression) {
        // Two expressions with no operator leaf between them give null rather than guessing one.
        if (afterLeft) return null;
        afterLeft = true;
      }
      else if (afterLeft && !(psi instanceof PsiWhiteSpace || psi instanceof PsiComment || psi instanceof PsiErrorElement)) {
        return node;
      }
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JavaScript-aware visitor gets the binary-specific callback; others see a plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSBinaryExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
