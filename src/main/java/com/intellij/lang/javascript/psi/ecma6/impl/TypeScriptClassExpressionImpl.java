/*
 * Represents a class written as an expression, reusing all class behaviour from
 * TypeScriptClassImpl and adding expression replacement and a scope rule that keeps the class's
 * declarations visible only to lookups that start inside it.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ClassExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript class expression, `const C = class<T> {}`.
 */
public class TypeScriptClassExpressionImpl extends TypeScriptClassImpl implements ES6ClassExpression {
  public TypeScriptClassExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    // Replacement goes through the shared expression helper, and the method returns whatever
    // expression that helper yields.
    return JSChangeUtil.replaceExpression(this, other);
  }

  /**
   * A class expression declares its name only inside itself.
   */
  @Override
  public boolean processDeclarations(@NotNull com.intellij.psi.scope.PsiScopeProcessor processor,
                                     @NotNull com.intellij.psi.ResolveState state,
                                     com.intellij.psi.PsiElement lastParent,
                                     @NotNull com.intellij.psi.PsiElement place) {
    // A null lastParent means the lookup did not come up from inside the class, so it returns true
    // to let resolution continue outward without offering anything from this node; a lookup from
    // inside runs the inherited declaration processing.
    return lastParent == null || super.processDeclarations(processor, state, lastParent, place);
  }
}
