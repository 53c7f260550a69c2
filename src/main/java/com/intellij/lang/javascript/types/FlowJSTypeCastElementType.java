package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptAsExpressionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A Flow type cast `(expression: Type)`: an expression with a type, like a TypeScript `as`.
 */
public final class FlowJSTypeCastElementType extends JSElementType<TypeScriptAsExpression> {
  /**
   * The Flow cast reuses the TypeScript as-expression PSI, so code reading an as-expression also
   * reads this cast.
   */
  public FlowJSTypeCastElementType() {
    super("TYPE_CAST");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptAsExpressionImpl(node);
  }
}
