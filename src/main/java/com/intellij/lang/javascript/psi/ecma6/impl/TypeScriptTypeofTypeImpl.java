/*
 * Models a TypeScript `typeof` type query, such as `typeof foo.bar`, and computes the type it
 * denotes. The reference text comes from the stub when present. Otherwise it comes from the
 * expression child with one level of parentheses removed, and only when that expression is an
 * accurate reference. calculateType prefers a type built from that text, falls back to a type
 * wrapping the expression itself (forcing the tree to load), and finally returns any.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOfJSTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeofTypeImpl extends JSStubElementImpl<TypeScriptTypeofTypeStub> implements TypeScriptTypeofType {
  public TypeScriptTypeofTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptTypeofTypeImpl(TypeScriptTypeofTypeStub stub, IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitTypeScriptTypeOfType(this);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public String getReferenceText() {
    final TypeScriptTypeofTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getReferenceText();
    }

    JSExpression expression = getExpression();
    // Only one level of parentheses is stripped.
    if (expression instanceof JSParenthesizedExpression) {
      expression = ((JSParenthesizedExpression)expression).getInnerExpression();
    }
    // Expressions that are not accurate references yield null, which sends calculateType down the
    // expression path.
    return JSSymbolUtil.isAccurateReferenceExpression(expression) ?
           expression.getText() :
           null;
  }

  @Override
  public JSExpression getExpression() {
    // Returns the first child whose element type is in the expression set, or null if there is
    // none.
    final ASTNode node = getNode().findChildByType(JSElementTypes.EXPRESSIONS);
    return node != null ? (JSExpression)node.getPsi() : null;
  }

  @Override
  @NotNull
  public JSType calculateType() {
    String referenceText = getReferenceText();
    // The text-based type is used only when text exists, does not start from `this`, and the
    // position allows it; for example, `typeof this.x` skips to the expression path.
    if (referenceText != null && !hasThisQualifier(referenceText) && canUseTypeOf(this)) {
      return new TypeScriptTypeOfJSTypeImpl(referenceText, JSTypeSourceFactory.createTypeSource(this, true));
    }
    PsiFile file = getContainingFile();
    // getExpression reads the AST, so tree loading is explicitly allowed here even where it would
    // otherwise be blocked.
    JSExpression expression = AstLoadingFilter.forceAllowTreeLoading(file, this::getExpression);
    if (expression != null) {
      return new JSTypeofTypeImpl(expression, JSTypeSourceFactory.createTypeSource(this, true));
    }
    // With neither usable text nor an expression child, the query falls back to any.
    JSAnyType type = JSAnyType.get(this);
    return type;
  }

  private static boolean hasThisQualifier(String referenceText) {
    // Matches exactly `this` or a `this.` prefix, so `thisValue` does not count.
    return referenceText.equals("this") || referenceText.startsWith("this.");
  }

  private static boolean canUseTypeOf(@Nullable PsiElement element) {
    // Finds the nearest enclosing type-declaration owner, type alias or cast expression.
    var owner = (JSElement) PsiTreeUtil
      .getContextOfType(element, JSTypeDeclarationOwner.class, TypeScriptTypeAlias.class, TypeScriptCastExpression.class);
    // A cast blocks the text form unless the file is in the Flow dialect.
    if (owner instanceof TypeScriptCastExpression && !DialectDetector.isFlow(owner)) return false;
    // For a parameter, the search below starts from its declaring function instead of from the
    // parameter.
    owner = owner instanceof JSParameter ? ((JSParameter)owner).getDeclaringFunction() : owner;
    // The text form is allowed only when the owner sits inside no function or block statement; a
    // null owner also passes.
    return PsiTreeUtil.getContextOfType(owner, JSFunction.class, JSBlockStatement.class) == null;
  }

}
