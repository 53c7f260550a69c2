/*
 * Exposes the parts of a JavaScript new expression by searching its AST children. The constructed
 * expression is the first child in the expression token set, and the arguments are the first child
 * in the argument-list token set. An optional generic signature child supplies an array
 * initializing type. Each require, define, import-phase and elvis query answers false, and no
 * stub-safe method expression is given.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallLikeExpressionCommon;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.stubs.JSNewExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNewExpressionImpl<T extends JSNewExpressionStub<?>>
  extends JSImplicitElementProviderImpl<T> implements JSNewExpression, JSCallLikeExpressionCommon {

  /**
   * This shared token set finds the argument list in getArgumentList.
   */
  final private static TokenSet argumentListTokens = JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS;

  public JSNewExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSNewExpressionImpl(T stub, final IElementType elementType) {
    super(stub, elementType);
  }

  /**
   * This constructor fixes the element type to NEW_EXPRESSION instead of taking it from the
   * caller.
   */
  public JSNewExpressionImpl(T stub) {
    super(stub, JSElementTypes.NEW_EXPRESSION);
  }

  @Override
  public JSExpression getMethodExpression() {
    // The first child whose type is in the expression set is taken as the constructed expression,
    // or null when no such child exists.
    final ASTNode node = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    return (JSExpression) (node != null ?node.getPsi():null);
  }

  @Override
  @Nullable
  public JSArgumentList getArgumentList() {
    // This returns null when the expression has no argument-list child.
    final ASTNode node = getNode().findChildByType(argumentListTokens);
    return node != null ? (JSArgumentList)node.getPsi():null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the specific callback, and any other visitor gets the generic one.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor) visitor).visitJSNewExpression(this);
    } else {
      visitor.visitElement(this);
    }
  }

  @Override
  public PsiElement getArrayInitializingType() {
    // The type is read from a generic signature child: an identifier token first, then the
    // ANY_IDENTIFIER token. It is null when the signature or both tokens are missing.
    final ASTNode genericSignature = getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);

    if (genericSignature == null) return null;
    final ASTNode typeNode = genericSignature.findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET);

    if (typeNode != null) return typeNode.getPsi();

    final ASTNode typeStarNode = genericSignature.findChildByType(JSTokenTypes.ANY_IDENTIFIER);
    return typeStarNode == null ? null :typeStarNode.getPsi();
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public boolean isRequireCall() {
    // A new expression is never reported as a require call, and the next three queries are
    // likewise constant false.
    return false;
  }

  @Override
  public boolean isDefineCall() {
    return false;
  }

  @Override
  public boolean isImportPhaseCall() {
    return false;
  }

  @Override
  public boolean isElvis() {
    return false;
  }

  @Override
  public JSExpression getStubSafeMethodExpression() {
    // This always returns null, so callers asking for a stub-safe method expression get none from
    // this class.
    return null;
  }
}
