/*
 * Named PSI element for a TypeScript infer declaration, which introduces a type variable inside a
 * conditional type. The variable name comes from the stub when one is loaded, and from the name
 * identifier's text otherwise. calculateType turns the declaration into a conditional-type generic
 * parameter. That parameter is keyed by a new infer-marked generic id built from this element and
 * its name, and carries an optional constraint taken from the first type child. An infer
 * declaration without a name yields the any type. The owning declaration is the nearest enclosing
 * conditional type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.impl.JSNamedElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSInferTypeId;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParameterGenericId;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInferTypeImpl extends JSNamedElementImpl<TypeScriptInferTypeStub> implements TypeScriptInferType {

  /**
   * Reuses the type-parameter generic id unchanged but also implements JSInferTypeId, so code that
   * checks for that interface can tell infer variables apart from ordinary type parameters.
   */
  private static final class TypeScriptInferTypeId extends TypeScriptTypeParameterGenericId implements JSInferTypeId {
    private TypeScriptInferTypeId(@NotNull TypeScriptGenericOrMappedTypeParameter parameter, @Nullable String prefix) {
      super(parameter, prefix);
    }
  }

  public TypeScriptInferTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptInferTypeImpl(TypeScriptInferTypeStub stub, IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptInferType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    // Navigation lands on the name itself when there is one; without an identifier it uses the
    // default target.
    PsiElement nameIdentifier = getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier : super.getNavigationElement();
  }

  @Nullable
  @Override
  public String getVariableName() {
    // The green stub lets the name be read without loading the AST. Without a stub, the text of
    // the name identifier is used, and null is returned when there is no identifier.
    TypeScriptInferTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getVariableName();
    }

    final PsiElement child = getNameIdentifier();
    return child == null ? null : child.getText();
  }

  @Override
  @Nullable
  public JSElement getOwner() {
    // the nearest enclosing conditional type owns this infer declaration
    return (JSElement)PsiTreeUtil.getContextOfType(this, TypeScriptConditionalType.class);
  }

  @Override
  public @NotNull JSType calculateType() {
    final JSTypeSource source =
      JSTypeSourceFactory.createTypeSource(this, true);
    String variableName = getVariableName();
    JSTypeDeclaration constraintTypeDeclaration = getConstraintType();
    JSType constraintType = constraintTypeDeclaration != null ? constraintTypeDeclaration.calculateType() : null;
    // With no variable name there is nothing to key a generic parameter by, so any is returned.
    // Otherwise the constraint is passed through even when it is null, meaning the parameter is
    // unconstrained.
    return variableName == null
           ? JSAnyType.get(source)
           : new TypeScriptConditionalTypeGenericParameterImpl(getGenericId(), source, constraintType);
  }

  @NotNull
  @Override
  public JSTypeGenericId getGenericId() {
    // A new id object is built on every call from this element and its current variable name, so a
    // rename is reflected without any cache to reset.
    return new TypeScriptInferTypeId(this, getVariableName());
  }

  @Override
  @Nullable
  public JSTypeDeclaration getConstraintType() {
    // The constraint is the first child whose element type belongs to the TypeScript or ES6 type
    // set, found through the stub or the PSI tree. tryCast yields null when there is no such child
    // or when it is not a JSTypeDeclaration.
    final PsiElement child = JSStubBasedPsiTreeUtil.getStubOrPsiChild(this, JSExtendedLanguagesTokenSetProvider.TYPESCRIPT_OR_ES6_TYPES);
    return ObjectUtils.tryCast(child, JSTypeDeclaration.class);
  }
}
