/*
 * Cast expression node that replaces itself through the shared expression helper and returns its
 * operand as the first JSExpression child.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `expression as Type`, also the Flow type cast `(expression: Type)`.
 */
public class TypeScriptAsExpressionImpl extends JSStubElementImpl<JSStubElement<TypeScriptAsExpression>> implements TypeScriptAsExpression {
  public TypeScriptAsExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // The first child that is a JSExpression is taken; null when there is none.
    return findChildByClass(JSExpression.class);
  }
}
