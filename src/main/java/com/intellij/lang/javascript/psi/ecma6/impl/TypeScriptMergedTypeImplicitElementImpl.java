/*
 * Synthetic member element for a property of a TypeScript type whose source may be mapped,
 * carrying the property's name and type plus readonly, optional and documentation flags and the
 * kind of source it came from. The constructor unwraps proxy elements so the stored provider is a
 * non-proxy element, and navigation, presentation and equivalence all go through that provider.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMergedTypeImplicitElementImpl extends JSLocalImplicitElementImpl implements TypeScriptMergedTypeImplicitElement {
  private final boolean myIsReadonly;
  private final boolean myIsOptional;
  private final boolean myHasSingleDocumentation;

  private final @NotNull JSRecordType.MemberSourceKind mySourceKind;

  public TypeScriptMergedTypeImplicitElementImpl(final @NotNull String name,
                                                 final @Nullable JSType jsType,
                                                 final @NotNull PsiElement provider,
                                                 final boolean isReadonly,
                                                 boolean isOptional,
                                                 boolean hasSingleDocumentation, @NotNull JSRecordType.MemberSourceKind sourceKind) {
    super(name, jsType, unwrapProvider(provider), null);
    myIsReadonly = isReadonly;
    myIsOptional = isOptional;
    myHasSingleDocumentation = hasSingleDocumentation;
    mySourceKind = sourceKind;
  }

  private static @NotNull
  PsiElement unwrapProvider(@NotNull final PsiElement provider) {
    // Follows getExplicitElement through any chain of proxies: with proxy P wrapping proxy Q
    // wrapping a plain element E, the result is E, and a non-proxy provider is returned as is.
    PsiElement result = provider;
    while (result instanceof TypeScriptProxyImplicitElement) {
      result = ((TypeScriptProxyImplicitElement)result).getExplicitElement();
    }
    return result;
  }

  @Override
  public @NotNull PsiElement getExplicitElement() {
    return myProvider;
  }

  @Override
  public boolean isEquivalentTo(final PsiElement another) {
    // Two members are equivalent only when names match, providers are equivalent and types are
    // either both null or equivalent; a member with a null type never matches one that has a type.
    if (!(another instanceof TypeScriptMergedTypeImplicitElementImpl)) {
      return false;
    }
    if (!myName.equals(((TypeScriptMergedTypeImplicitElementImpl)another).myName)) {
      return false;
    }
    final PsiElement anotherProvider = ((TypeScriptMergedTypeImplicitElementImpl)another).myProvider;
    if (!myProvider.isEquivalentTo(anotherProvider)) {
      return false;
    }
    final JSType anotherType = ((TypeScriptMergedTypeImplicitElementImpl)another).myType;
    return myType == null && anotherType == null || (myType != null && myType.isEquivalentTo(anotherType, null, false));
  }

  @Override
  public boolean isConst() {
    // The readonly flag is what isConst reports.
    return myIsReadonly;
  }

  @Override
  public boolean isOptional() {
    return myIsOptional;
  }

  @Override
  public boolean hasSingleDocumentation() {
    // Even without the explicit flag, a member from a mapped source counts as singly documented
    // when its provider is a property signature whose own type is equivalent to this member's
    // type.
    return myHasSingleDocumentation ||
           (mySourceKind.isMapped() &&
            myType != null &&
            myProvider instanceof JSRecordType.PropertySignature &&
            myType.isEquivalentTo(((JSRecordType.PropertySignature)myProvider).getJSType(), null, true));
  }

  @Override
  public @NotNull JSRecordType.MemberSourceKind getSourceKind() {
    return mySourceKind;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    // Uses the unwrapped provider's presentation when it is a navigation item, and the inherited
    // one otherwise.
    PsiElement explicitElement = getExplicitElement();
    return explicitElement instanceof NavigationItem
           ? ((NavigationItem)explicitElement).getPresentation()
           : super.getPresentation();
  }
}
