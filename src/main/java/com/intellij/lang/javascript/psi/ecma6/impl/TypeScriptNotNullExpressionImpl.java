/*
 * Represents a TypeScript non-null assertion such as x!, exposing the asserted operand.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public final class TypeScriptNotNullExpressionImpl extends JSExpressionImpl implements TypeScriptNotNullExpression {
  public TypeScriptNotNullExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // Returns the first child whose type is in the expression set, or null when the operand is
    // missing in broken code.
    return (JSExpression)findPsiChildByType(JSElementTypes.EXPRESSIONS);
  }
}
