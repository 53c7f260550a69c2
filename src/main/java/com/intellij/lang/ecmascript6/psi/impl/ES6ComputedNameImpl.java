/*
 * Represents a computed property name written as [expr]. It exposes the bracketed expression and
 * the string forms derived from it. Each derived query returns the stub's stored value when a
 * green stub exists and otherwise finds the expression after the left bracket and converts it. The
 * property name and the reference name follow different rules: symbol references and literals feed
 * the property name, while only accurate reference expressions produce a reference name.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ComputedNameStub;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ComputedNameImpl extends JSStubElementImpl<ES6ComputedNameStub> implements ES6ComputedName {

  public ES6ComputedNameImpl(ASTNode node) {
    super(node);
  }

  public ES6ComputedNameImpl(final ES6ComputedNameStub element) {
    super(element, JSElementTypes.COMPUTED_NAME);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // The first node after '[' that is not whitespace or a comment is taken; a non-expression
    // there yields null.
    ASTNode lbracket = getNode().findChildByType(JSTokenTypes.LBRACKET);
    // Without a left bracket child there is nothing to inspect, so the method returns null.
    if (lbracket != null) {
      ASTNode next = lbracket.getTreeNext();
      while (next != null && JSElementTypes.COMMENTS_AND_WHITESPACES.contains(next.getElementType())) next = next.getTreeNext();
      if (next != null) {
        IElementType type = next.getElementType();
        if (JSElementTypes.EXPRESSIONS.contains(type)) {
          // The cast relies on the node's type being in the EXPRESSIONS set checked above.
          return (JSExpression)next.getPsi();
        }
      }
    }
    return null;
  }

  @Override
  public @Nullable String getExpressionAsPropertyName() {
    // The stored stub value must match what the tree-based branch below would compute for the same
    // source.
    ES6ComputedNameStub stub = getGreenStub();
    if (stub != null) {
      return stub.getExpressionAsPropertyName();
    }
    JSExpression expression = getExpression();
    if (JSPsiImplUtils.isSymbolRef(expression)) {
      // A symbol reference keeps its source text inside brackets, so an expression with text
      // foo.bar becomes "[foo.bar]" and stays distinct from a plain string key.
      return "[" + expression.getText() + "]";
    }
    else if (expression instanceof JSLiteralExpression) {
      // A string literal yields its value, so ['a'] gives a.
      String result = ((JSLiteralExpression)expression).getStringValue();
      if (result != null) {
        return result;
      }
      // This branch is reached only when getStringValue returned null, and a numeric literal then
      // falls back to its exact source text, so [0x10] gives "0x10".
      if (((JSLiteralExpression)expression).isNumericLiteral()) {
        return expression.getText();
      }
    }

    // Any other expression, or a missing one, has no static property name.
    return null;
  }

  @Override
  public @Nullable String getExpressionAsReferenceName() {
    ES6ComputedNameStub stub = getGreenStub();
    if (stub != null) {
      return stub.getExpressionAsReferenceName();
    }
    JSExpression expression = getExpression();
    // The raw expression text is returned only when JSSymbolUtil accepts it as an accurate
    // reference expression.
    if (JSSymbolUtil.isAccurateReferenceExpression(expression)) return expression.getText();
    return null;
  }
  
  @Override
  public boolean isExpressionNumericLiteral() {
    ES6ComputedNameStub greenStub = getGreenStub();
    if (greenStub != null) {
      return greenStub.isExpressionNumericLiteral();
    }
    return getExpression() instanceof JSLiteralExpression literal && literal.isNumericLiteral();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6ComputedName(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
