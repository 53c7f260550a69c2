/*
 * PSI element for a TypeScript expression followed by a type argument list. It reads both parts
 * from the syntax tree, with no stub lookup. It flattens the argument list into an array of type
 * declarations and routes JavaScript visitors to their own callback for this node.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.intellij.lang.javascript.psi.TypeScriptExpressionWithTypeArguments
 */
public final class TypeScriptExpressionWithTypeArgumentsImpl extends JSExpressionImpl implements TypeScriptExpressionWithTypeArguments {

  public TypeScriptExpressionWithTypeArgumentsImpl(IElementType type) {
    super(type);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // Takes the first child whose element type is in the EXPRESSIONS set, or null if there is
    // none; the cast relies on every such child being a JSExpression.
    return (JSExpression) findPsiChildByType(JSElementTypes.EXPRESSIONS);
  }

  @Override
  public @Nullable TypeScriptTypeArgumentList getTypeArgumentList() {
    // Searches the AST node rather than a stub and converts the found node to its PSI form, so a
    // missing list gives null.
    ASTNode node = getNode().findChildByType(TypeScriptElementTypes.TYPE_ARGUMENT_LIST);
    return node == null ? null : node.getPsi(TypeScriptTypeArgumentList.class);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    final TypeScriptTypeArgumentList typeArgList = getTypeArgumentList();
    if (typeArgList != null) {
      return typeArgList.getTypeArguments();
    }
    // Without an argument list the shared empty array is returned instead of null, so callers can
    // always iterate the result.
    return JSTypeDeclaration.EMPTY_ARRAY;
  }

  @Override
  public void accept(final @NotNull PsiElementVisitor visitor) {
    // JavaScript-aware visitors get the dedicated callback; any other visitor falls back to the
    // generic handling in the superclass.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptExpressionWithTypeArguments(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
