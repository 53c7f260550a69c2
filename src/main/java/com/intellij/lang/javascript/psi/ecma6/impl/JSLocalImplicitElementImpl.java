/*
 * Builds a lightweight PSI element from a name, an optional type, an optional provider and an
 * optional kind, then forwards parent, text range, offset, navigation and validity to the provider
 * so the element appears to sit where the provider is. Renaming is refused, and equivalence is
 * decided by class, name and provider.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit element made during resolve or type evaluation and never indexed: a name with a type,
 * standing in the tree under the element that provides it.
 */
public class JSLocalImplicitElementImpl extends FakePsiElement implements JSImplicitElement {
  protected final @NotNull String myName;
  protected final @Nullable JSType myType;
  protected final PsiElement myProvider;
  private final @Nullable Type myKind;

  /**
   * The provider is not annotated and may be null; the navigation, range, offset and validity
   * methods each have a branch for that case.
   */
  public JSLocalImplicitElementImpl(@NotNull String name, @Nullable JSType type, PsiElement provider, @Nullable Type kind) {
    myName = name;
    myType = type;
    myProvider = provider;
    myKind = kind;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("An implicit element cannot be renamed");
  }

  @Override
  public PsiElement getParent() {
    return myProvider;
  }

  @Override
  public @NotNull Type getType() {
    // A null kind falls back to Property, so getType never returns null.
    return myKind != null ? myKind : Type.Property;
  }

  @Override
  public @Nullable JSType getJSType() {
    return myType;
  }

  @Override
  public @Nullable String getTypeString() {
    return myType != null ? myType.getTypeText() : null;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }

  @Override
  public boolean hasMinorImportance() {
    return false;
  }

  @Override
  public @Nullable String getUserString() {
    return null;
  }

  @Override
  public @Nullable String getUserStringData() {
    return null;
  }

  @Override
  public @NotNull ClassOrInterface isClassOrInterface() {
    return ClassOrInterface.NONE;
  }

  @Override
  public PsiElement getNavigationElement() {
    // Without a provider, navigation stays on this element, the text range is null and the offset
    // is -1.
    return myProvider != null ? myProvider.getNavigationElement() : this;
  }

  @Override
  public TextRange getTextRange() {
    return myProvider != null ? myProvider.getTextRange() : null;
  }

  @Override
  public int getTextOffset() {
    return myProvider != null ? myProvider.getTextOffset() : -1;
  }

  @Override
  public boolean isValid() {
    // With no provider the element counts as valid for good; otherwise it becomes invalid with its
    // provider.
    return myProvider == null || myProvider.isValid();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    // Type and kind are not compared: two instances of the same class named foo from equivalent
    // providers are equivalent even if their JSTypes differ, and a subclass instance never matches
    // a base class instance.
    return another == this ||
           another != null && another.getClass() == getClass() &&
           myName.equals(((JSLocalImplicitElementImpl)another).myName) &&
           JSUtils.areElementsEquivalent(myProvider, ((JSLocalImplicitElementImpl)another).myProvider);
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  @Override
  public String toString() {
    // Gives e.g. JSLocalImplicitElementImpl:foo; subclasses print their own simple name.
    return getClass().getSimpleName() + ":" + myName;
  }
}
