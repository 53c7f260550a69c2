/*
 * A tree element for an assignment that finds its target, operator and value by scanning its child
 * nodes on each call rather than keeping fields. getOperationNode locates the first significant
 * leaf after the first expression. getLOperand and getROperand then search for an expression
 * before and after that leaf. Visiting goes to the JavaScript visitor when possible, and replace
 * delegates to JSChangeUtil.replaceExpression.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `target = value` and the compound assignments; the target is a definition expression.
 */
public class JSAssignmentExpressionImpl extends JSStubElementImpl<JSStubElement<JSAssignmentExpression>> implements JSAssignmentExpression {
  public JSAssignmentExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JavaScript-aware visitor gets the assignment-specific callback; any other visitor sees a
    // plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSAssignmentExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    // A copy of other is put in this node's place, and the copy, not other, is what is returned
    // and lives in the tree.
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSDefinitionExpression getDefinitionExpression() {
    // Only a child of the definition-expression type counts, so a target parsed as another
    // expression type gives null here even though getLOperand still finds it.
    ASTNode node = getNode().findChildByType(JSElementTypes.DEFINITION_EXPRESSION);
    return node != null ? (JSDefinitionExpression)node.getPsi() : null;
  }

  @Override
  public @Nullable JSExpression getLOperand() {
    ASTNode operation = getOperationNode();
    // When no operator is found, operation is null, so the loop runs over all children and returns
    // the first expression.
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != operation; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getROperand() {
    ASTNode operation = getOperationNode();
    // Without an operator there is no right side: the loop starts at null and the method returns
    // null.
    for (ASTNode node = operation != null ? operation.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  /**
   * The assignment operator: the first leaf after the target that is not white space, a comment or
   * an error.
   */
  @Override
  public @Nullable ASTNode getOperationNode() {
    boolean afterTarget = false;
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      Object psi = node.getPsi();
      if (psi instanceof JSExpression) {
        // A second expression before any operator means there is none: children `a`, space, `b`
        // give null, while `a += b` gives the operator leaf.
        if (afterTarget) return null;
        afterTarget = true;
      }
      else if (afterTarget && !(psi instanceof PsiWhiteSpace || psi instanceof PsiComment || psi instanceof PsiErrorElement)) {
        return node;
      }
    }
    // Reached when only one expression exists and nothing significant follows it, as in an
    // unfinished `a`.
    return null;
  }
}
