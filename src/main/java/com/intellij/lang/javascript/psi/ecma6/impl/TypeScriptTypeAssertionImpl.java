/*
 * Models a type assertion expression and exposes the expression being asserted.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * The type assertion `<Type>expression`.
 */
public final class TypeScriptTypeAssertionImpl extends JSExpressionImpl implements TypeScriptCastExpression {
  public TypeScriptTypeAssertionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // The first direct child that is a JS expression, or null when there is none.
    return findChildByClass(JSExpression.class);
  }
}
