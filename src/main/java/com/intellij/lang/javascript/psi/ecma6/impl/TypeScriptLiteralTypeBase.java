/*
 * Base PSI implementation for TypeScript literal types, backed either by an index stub or by the
 * parse tree. getInnerText reads the literal's text from the stub when one is loaded and otherwise
 * computes it from the child expression through doGetInnerText, which subclasses may override.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class TypeScriptLiteralTypeBase
  extends JSStubElementImpl<TypeScriptLiteralTypeStub<? extends TypeScriptLiteralType>>
  implements TypeScriptLiteralType {
  /**
   * The constructors are package-private, so only subclasses in this package can extend the class;
   * one builds from a parsed AST node, the other from a stub.
   */
  TypeScriptLiteralTypeBase(final ASTNode node) {
    super(node);
  }

  TypeScriptLiteralTypeBase(final TypeScriptLiteralTypeStub<? extends TypeScriptLiteralType> stub, final IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptLiteralType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public final @Nullable JSExpression getExpression() {
    // Looks only at direct children, whereas doGetInnerText searches all descendants.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public final @Nullable String getInnerText() {
    final TypeScriptLiteralTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getInnerText();
    }
    return doGetInnerText();
  }

  protected @Nullable String doGetInnerText() {
    // Prefers the literal's own string value; when the expression is not a literal or has no
    // string value, its raw source text is passed through JSStringUtil.unquoteAndUnescapeString
    // instead, and null comes back only when no expression exists.
    final JSExpression literalElement = PsiTreeUtil.findChildOfType(this, JSExpression.class);
    if (literalElement instanceof JSLiteralExpression) {
      final String value = ((JSLiteralExpression)literalElement).getStringValue();
      if (value != null) {
        return value;
      }
    }
    return literalElement != null ? JSStringUtil.unquoteAndUnescapeString(literalElement.getText()) : null;
  }
}
