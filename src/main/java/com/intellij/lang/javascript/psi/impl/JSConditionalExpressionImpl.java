/*
 * Exposes the three parts of a conditional expression by their position among its expression
 * children, and sends JS visitors to the conditional-expression callback. Each getter rescans the
 * children on every call, and nothing is cached. Only expression children are counted. So if an
 * earlier part is missing, the later parts each move down one slot.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `condition ? then : else`: its three expressions in order.
 */
public final class JSConditionalExpressionImpl extends JSExpressionImpl implements JSConditionalExpression {
  public JSConditionalExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getCondition() {
    return operand(0);
  }

  @Override
  public @Nullable JSExpression getThenBranch() {
    return operand(1);
  }

  @Override
  public @Nullable JSExpression getElseBranch() {
    return operand(2);
  }

  /**
   * Collects the expression children in source order and returns the one at the index, or null
   * when there are fewer. For `x ? 1 :` the list is [x, 1], so index 2 gives null.
   */
  private @Nullable JSExpression operand(int index) {
    List<JSExpression> operands = findChildrenByClass(JSExpression.class);
    return index < operands.size() ? operands.get(index) : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not JS visitors get the generic element callback instead.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSConditionalExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
