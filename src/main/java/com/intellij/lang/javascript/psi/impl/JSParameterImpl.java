/*
 * Models a function parameter as a local variable scoped to its owner. The rest and optional
 * markers are read from its direct tokens, and its owner is the element above its parameter list.
 * The type decorator bundles these facts with its name and type.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a function: its name, optional type, default value and rest marker.
 */
public class JSParameterImpl extends JSVariableImpl<JSVariableStub<JSParameter>> implements JSParameter {
  public JSParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSParameterImpl(@NotNull JSVariableStub<JSParameter> stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSParameter(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The element whose parameter list holds the parameter: a function, a signature or a function
   * type.
   */
  public static @Nullable PsiElement getOwner(@NotNull JSParameterListElement parameter) {
    // When the parent is not a parameter list, that parent itself is reported as the owner.
    PsiElement list = parameter.getParent();
    return list instanceof JSParameterList ? list.getParent() : list;
  }

  @Override
  public @Nullable JSFunction getDeclaringFunction() {
    // Null when the owner is a signature or a function type rather than a function.
    return getOwner(this) instanceof JSFunction function ? function : null;
  }

  @Override
  public boolean isRest() {
    return getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  /**
   * Optional when marked with a question mark or given a default value.
   */
  @Override
  public boolean isOptional() {
    // Both markers are looked up only among the parameter's direct tokens.
    return getNode().findChildByType(JSTokenTypes.QUEST) != null || hasInitializer();
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public boolean hasBlockScope() {
    // Parameters are not block scoped; their declaration scope is the owner found by getOwner.
    return false;
  }

  @Override
  public @Nullable PsiElement getDeclarationScope() {
    return getOwner(this);
  }

  @Override
  public @NotNull JSParameterTypeDecorator getTypeDecorator() {
    // Built anew on each call. The last flag records whether a type was written, not whether one
    // was inferred.
    return new JSParameterTypeDecoratorImpl(getName(), getJSType(), isOptional(), isRest(), getTypeElement() != null);
  }

  @Override
  public void delete() {
    JSChangeUtil.removeRangeWithRemovalOfCommas(this, PsiElement.EMPTY_ARRAY);
  }
}
