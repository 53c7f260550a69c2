/*
 * Represents a do-expression, whose statements are taken from its block child. The accept method
 * dispatches JS visitors to the dedicated visit method.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6DoExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public final class ES6DoExpressionImpl extends JSExpressionImpl implements ES6DoExpression {
  public ES6DoExpressionImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public JSSourceElement @NotNull [] getStatementListItems() {
    final JSBlockStatement block = PsiTreeUtil.getChildOfType(this, JSBlockStatement.class);
    // A missing block yields an empty array, never null.
    return block != null ? block.getStatementListItems() : JSSourceElement.EMPTY_ARRAY;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor) visitor).visitES6DoExpression(this);
    }
    else {
      // Visitors that are not JS visitors get the generic visitElement call rather than the
      // superclass accept.
      visitor.visitElement(this);
    }
  }
}
