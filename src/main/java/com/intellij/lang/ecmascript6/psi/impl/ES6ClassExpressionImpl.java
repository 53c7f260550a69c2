/*
 * Represents a class written as an expression and adds expression replacement and namespace
 * lookups to the ES6 class element. Each namespace query reads the green stub when one is
 * attached; otherwise it asks JSPsiImplUtils for the element that the class expression
 * initializes. The two public static helpers hold this stub-first logic and are generic over any
 * ES6ClassImpl that is also an ES6ClassExpression. getJSNamespace falls back to the inherited
 * cached namespace when the helper finds nothing, so it can honour its non-null contract.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ClassExpression;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ClassExpressionImpl extends ES6ClassImpl implements ES6ClassExpression {
  public ES6ClassExpressionImpl(final ASTNode node) {
    super(node);
  }

  public ES6ClassExpressionImpl(final ES6ClassStub stub, final ES6ClassExpressionElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public JSExpression replace(@NotNull final JSExpression newExpression) {
    // Replacement is delegated to JSChangeUtil.replaceExpression, and its result is passed back
    // unchanged.
    return JSChangeUtil.replaceExpression(this, newExpression);
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return JSPsiImplUtils.getNamespaceFromJSNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return isNamespaceExplicitlyDeclaredImpl(this);
  }

  @Override
  public @NotNull JSNamespace getJSNamespace() {
    final JSNamespace res = getJSNamespaceImpl(this);
    // A null result means neither the stub nor an initialized element supplied a namespace, so the
    // inherited cached value is used instead.
    return res != null ? res : super.getJSNamespace();
  }

  @Override
  public @Nullable PsiElement getOwnNameIdentifier() {
    // The lookup works on the AST node, and a missing name node is turned into null rather than an
    // exception.
    final ASTNode node = JSClassBase.findOwnNameIdentifier(getNode());
    return node != null ? node.getPsi() : null;
  }

  public static <T extends ES6ClassImpl & ES6ClassExpression> @Nullable JSNamespace getJSNamespaceImpl(final T clazz) {
    // The green stub answers without forcing the syntax tree to load, so it is checked before any
    // tree-based lookup.
    final ES6ClassStub stub = clazz.getGreenStub();
    if (stub != null) return stub.getNamespaceWithSource(clazz);
    return JSPsiImplUtils.getJSNamespaceFromInitializedElement(clazz);
  }

  public static <T extends ES6ClassImpl & ES6ClassExpression> boolean isNamespaceExplicitlyDeclaredImpl(final T clazz) {
    final ES6ClassStub stub = clazz.getGreenStub();
    if (stub != null) return stub.isNamespaceExplicitlyDeclared();
    // When no initialized element is found, the namespace counts as not explicitly declared.
    final JSQualifiedNamedElement base = JSPsiImplUtils.getInitializedElement(clazz);
    return base != null && base.isNamespaceExplicitlyDeclared();
  }
}
