/*
 * Adds TypeScript type arguments to a new expression, such as the string argument in new
 * Foo<string>(). Both accessors read the type-argument-list child straight from the AST. The stub
 * constructor fixes the element type to the TypeScript new expression type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSNewExpressionStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNewExpressionImpl extends JSNewExpressionImpl<JSNewExpressionStub<TypeScriptNewExpression>> implements TypeScriptNewExpression {

  public TypeScriptNewExpressionImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptNewExpressionImpl(JSNewExpressionStub<TypeScriptNewExpression> stub) {
    super(stub, JSElementTypes.TYPESCRIPT_NEW_EXPRESSION);
  }

  @Override
  public @Nullable TypeScriptTypeArgumentList getTypeArgumentList() {
    // Looks only at direct children and returns null when the new expression has no explicit type
    // arguments.
    ASTNode node = this.getNode().findChildByType(TypeScriptElementTypes.TYPE_ARGUMENT_LIST);
    return node != null ? (TypeScriptTypeArgumentList)node.getPsi() : null;
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    TypeScriptTypeArgumentList argumentList = this.getTypeArgumentList();
    // Never null: an absent list gives the shared empty array, so callers can iterate without a
    // null check.
    return argumentList == null ? JSTypeDeclaration.EMPTY_ARRAY : argumentList.getTypeArguments();
  }
}
