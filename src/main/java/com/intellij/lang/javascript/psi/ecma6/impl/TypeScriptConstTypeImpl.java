/*
 * Gives the `const` type node of an `as const` assertion the type of the asserted expression.
 * accept dispatches in the same way as other type nodes, and calculateType takes the expression
 * from the parent cast, asks the resolver for its type, and falls back to any.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * `const` as the type of an `as const` assertion: the literal type of the asserted value.
 */
public class TypeScriptConstTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptConstType>> implements TypeScriptConstType {
  public TypeScriptConstTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the common type visit, and any other visitor gets the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    // `expr as const` asserts the type of the expression itself
    JSExpression expression = getParent() instanceof TypeScriptCastExpression cast ? cast.getExpression() : null;
    // The expression is null when the parent is not a cast or the cast has no expression, and then
    // no type is computed.
    JSType type = expression != null ? JSResolveUtil.getExpressionJSType(expression) : null;
    // Any missing step, whether there is no cast, no expression or no computable type, ends in
    // any, so the method never returns null.
    return type != null ? type : JSAnyType.get(JSTypeSourceFactory.createTypeSource(this, true));
  }
}
