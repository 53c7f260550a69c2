/*
 * Models a TypeScript function expression or arrow function. Its name comes from its own
 * identifier or, failing that, from the element it initializes, while the arrow, shorthand and
 * anonymous-call checks and expression replacement are delegated to shared helpers. It never
 * declares its name in the enclosing scope and takes no part in overloads: each overload query
 * answers false, an empty list or null.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript function expression or arrow function.
 */
public class TypeScriptFunctionExpressionImpl extends TypeScriptFunctionBaseImpl<JSFunctionStubBase<TypeScriptFunctionExpression>, TypeScriptFunctionExpression>
  implements TypeScriptFunctionExpression {
  public TypeScriptFunctionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the same visit as other function expressions; any other visitor gets the
    // generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable PsiElement getOwnNameIdentifier() {
    // Only a name written on the function itself counts here; a name borrowed from an assignment
    // is handled by findNameIdentifier.
    ASTNode name = JSPsiImplUtils.findNameIdentifierOfFunction(getNode(), true);
    return name != null ? name.getPsi() : null;
  }

  /**
   * The own name, else the name of the element the function is assigned to.
   */
  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // For `const f = function() {}` there is no own name, so the name node of `f` is used; for
    // `(function g() {})` it is `g`.
    PsiElement own = getOwnNameIdentifier();
    if (own != null) return own.getNode();
    JSQualifiedNamedElement assignedTo = getElementAssignedTo();
    // Null when the function has no own name and no initialized element is found.
    return assignedTo != null ? assignedTo.findNameIdentifier() : null;
  }

  @Override
  public boolean isArrowFunction() {
    return JSPsiImplUtils.isArrowFunction(this);
  }

  @Override
  public boolean isShorthandArrowFunction() {
    return JSPsiImplUtils.isShorthandArrowFunction(this);
  }

  @Override
  public boolean isAnonymousFunctionCall() {
    // True only when the helper finds an anonymous call for this function.
    return JSSymbolUtil.getAnonymousFunCall(this) != null;
  }

  @Override
  public @Nullable JSQualifiedNamedElement getElementAssignedTo() {
    // The element this function initializes, such as the variable or property it is assigned to,
    // supplies the fallback name.
    return JSPsiImplUtils.getInitializedElement(this);
  }

  /**
   * A function expression does not declare its name in the enclosing scope.
   */
  @Override
  protected boolean processOuterDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState resolveState,
                                             @NotNull PsiElement place) {
    // Returning true tells the processor to continue resolving while nothing from this function is
    // offered to the enclosing scope.
    return true;
  }

  @Override
  public boolean isOverloadDeclaration() {
    // An expression cannot take part in an overload group, so this and the following overload
    // answers are fixed.
    return false;
  }

  @Override
  public boolean isOverloadImplementation() {
    return false;
  }

  @Override
  public boolean hasOverloadDeclarations() {
    return false;
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return List.of();
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    return null;
  }
}
