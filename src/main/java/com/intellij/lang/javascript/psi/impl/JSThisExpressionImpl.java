/*
 * PSI node for a `this` expression that acts as its own soft reference, covering its whole text.
 * Resolution first looks for the nearest enclosing non-arrow TypeScript function inside the
 * current class and evaluates `this` from it. Failing that, it asks JSContextResolver, and for a
 * call such as this(...) it prefers the matching constructor of the resolved class. Inside a
 * decorator the lookup is run a second time on the first result, and a type declaration owned by a
 * type alias is replaced by the alias. Rename and bind leave the element unchanged, since `this`
 * carries no name to edit.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSSuperExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSThisExpressionImpl extends JSExpressionImpl implements JSThisExpression {
  public JSThisExpressionImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(final @NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSThisExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public PsiReference getReference() {
    // The expression is its own reference, which is why getElement returns this and the range
    // covers all of the text.
    return this;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return super.getReferences();
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // The range runs from 0 to the text length, so "this" gives 0..4.
    return new TextRange(0,getTextLength());
  }

  @Override
  public @Nullable PsiElement resolve() {
    return resolveThisContext(this);
  }

  public static PsiElement resolveThisContext(@NotNull PsiElement expression) {
    PsiElement result = doResolveThisContext(expression);
    // In a decorator the first result is itself resolved as a `this` context, which moves one
    // level further out.
    if (result != null && ES6PsiUtil.isInsideDecorator(expression)) {
      result = doResolveThisContext(result);
    }

    PsiElement resultContext = result == null ? null : result.getContext();
    // The alias is returned only when its type declaration is exactly the resolved element.
    if (resultContext instanceof TypeScriptTypeAlias && ((TypeScriptTypeAlias)resultContext).getTypeDeclaration() == result) {
      return resultContext;
    }

    return result;
  }

  private static @Nullable PsiElement doResolveThisContext(@NotNull PsiElement expression) {
    PsiElement byFunction = resolveByFunction(expression);
    if (byFunction != null) return byFunction;

    PsiElement e = JSContextResolver.resolveThisReference(expression);
    if (e instanceof JSClass) {
      PsiElement p = expression.getParent();

      if (p instanceof JSCallExpression) {
        // When the parent is a call, as in this(...), the constructor matching that call is tried
        // first, and the class is the fallback.
        PsiElement ctr = JSSuperExpressionImpl.findConstructorInClass((JSClass)e, (JSCallExpression)p, expression);
        if (ctr != null) return ctr;
      }
    }
    return e;
  }

  private static PsiElement resolveByFunction(PsiElement expression) {
    // The strict search starts above the expression and stops at a class boundary, so functions
    // outside the enclosing class are never considered.
    TypeScriptFunction function = PsiTreeUtil.getParentOfType(expression, TypeScriptFunction.class, true, JSClass.class);
    while (function != null) {
      // Arrow functions inherit `this` and are skipped. The first non-arrow function decides, and
      // a null from it falls through to JSContextResolver.
      if (!function.isArrowFunction()) return TypeScriptUtil.evaluateThisFromFunction(function);
      function = PsiTreeUtil.getParentOfType(function, TypeScriptFunction.class, true, JSClass.class);
    }
    return null;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(final @NotNull String newElementName) throws IncorrectOperationException {
    return this;
  }

  @Override
  public PsiElement bindToElement(final @NotNull PsiElement element) throws IncorrectOperationException {
    return this;
  }

  @Override
  public boolean isReferenceTo(final @NotNull PsiElement element) {
    // The result is compared by identity and resolved again on every call.
    return resolve() == element;
  }

  @Override
  public boolean isSoft() {
    // As a soft reference, an unresolved `this` is not reported as an error.
    return true;
  }

  @Override
  public @Nullable String getReferenceName() {
    // `this` has no name, and it has no qualifier either.
    return null;
  }

  @Override
  public @Nullable JSReferenceItem getReferenceItemQualifier() {
    return null;
  }
}
