/*
 * Builds a synthetic PSI element that presents a backing declaration, a function or anything else,
 * under an alias name. The alias element serves as its parent and explicit element. The name,
 * qualified name and user string all come from the given name, and name identifiers come from the
 * alias element. Export, deprecation, JSDoc, optional flags and presentation are read from the
 * backing element when it implements the matching interface, otherwise they fall back to false or
 * a default. Static helpers wrap each resolve target into such a proxy and unwrap proxies back to
 * their backing elements, so resolution can pass through an alias and still recover the real
 * declarations.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDocOwner;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSOptionalOwner;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptImplicitOverloadedAliasElement extends FakePsiElement implements TypeScriptProxyImplicitElementWithBackingItem, JSImplicitElement, JSQualifiedNamedElement {
  private final @NotNull String myName;
  private final @NotNull JSNamedElement myAliasElement;
  private final @NotNull PsiElement myBackingElement;

  public TypeScriptImplicitOverloadedAliasElement(@NotNull String name, @NotNull JSNamedElement aliasElement, @NotNull PsiElement backingElement) {
    myName = name;
    myAliasElement = aliasElement;
    myBackingElement = backingElement;
  }

  @Override
  public @NotNull PsiElement getBackingElement() {
    return myBackingElement;
  }

  @Override
  public PsiElement getParent() {
    return myAliasElement;
  }

  @Override
  public @NotNull PsiElement getExplicitElement() {
    return myAliasElement;
  }

  public @NotNull JSNamedElement getAliasElement() {
    return myAliasElement;
  }

  @Override
  public @NotNull Type getType() {
    // The kind follows the backing element: a JSFunction gives Function, and any other element,
    // such as a variable, gives Property.
    return myBackingElement instanceof JSFunction ? Type.Function : Type.Property;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return JSPsiImplUtils.buildNamespaceFromQualifiedName(this);
  }

  @Override
  public @NotNull JSNamespace getJSNamespace() {
    return JSNamedTypeFactory.buildJSNamespace(this);
  }

  @Override
  public @NotNull String getQualifiedName() {
    return myName;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return true;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.UNKNOWN;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  @Override
  public boolean isExported() {
    // The instanceof guard makes a backing element that is not a JSElementBase report false
    // instead of failing the cast; the flag checks below use the same pattern.
    return myBackingElement instanceof JSElementBase && ((JSElementBase)myBackingElement).isExported();
  }

  @Override
  public boolean isExportedWithDefault() {
    return myBackingElement instanceof JSElementBase && ((JSElementBase)myBackingElement).isExportedWithDefault();
  }

  @Override
  public boolean isDeprecated() {
    return myBackingElement instanceof JSDocOwner && ((JSDocOwner)myBackingElement).isDeprecated();
  }

  @Override
  public boolean hasJSDoc() {
    return myBackingElement instanceof JSDocOwner && ((JSDocOwner)myBackingElement).hasJSDoc();
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  @Deprecated
  public @Nullable String getTypeString() {
    return null;
  }

  @Override
  public @Nullable JSType getJSType() {
    return null;
  }

  @Override
  public boolean hasMinorImportance() {
    return false;
  }

  @Override
  public boolean isConst() {
    return false;
  }

  @Override
  public @NotNull String getUserString() {
    // The user string holds only the alias name, and getUserStringData adds no payload.
    return myName;
  }

  @Override
  public @Nullable String getUserStringData() {
    return null;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Taken from the alias element rather than the backing element, so the name identifier points
    // at the alias's own text.
    return myAliasElement.findNameIdentifier();
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return myAliasElement.getNameIdentifier();
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public static ResolveResult @NotNull [] wrapElements(ResolveResult @NotNull [] results, @NotNull String name, @NotNull JSNamedElement aliasElement) {
    // Each result's element is replaced by a new proxy, and all proxies share the same name and
    // alias element. For example, two overloads of f resolved through an alias g become two
    // proxies named g, each backed by one overload.
    return JSResolveResult.transformElements(results, e -> new TypeScriptImplicitOverloadedAliasElement(name, aliasElement, e));
  }

  public static ResolveResult @NotNull [] unwrapElements(ResolveResult @NotNull [] results) {
    // Reverses wrapElements for any element implementing the proxy interface, not only this class,
    // and leaves other elements unchanged. Only one level is unwrapped: a proxy whose backing
    // element is itself a proxy stays wrapped once.
    return JSResolveResult.transformElements(results, e -> e instanceof TypeScriptProxyImplicitElementWithBackingItem ? ((TypeScriptProxyImplicitElementWithBackingItem)e).getBackingElement() : e);
  }

  public static @NotNull Collection<PsiElement> unwrapElements(@NotNull Collection<PsiElement> results) {
    // Applies the same unwrapping to a plain collection, returning the list that ContainerUtil.map
    // builds instead of the input collection.
    return ContainerUtil.map(results, e -> e instanceof TypeScriptProxyImplicitElementWithBackingItem ? ((TypeScriptProxyImplicitElementWithBackingItem)e).getBackingElement() : e);
  }

  @Override
  public boolean isOptional() {
    return myBackingElement instanceof JSOptionalOwner && ((JSOptionalOwner)myBackingElement).isOptional();
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    // Uses the backing element's presentation when it is a NavigationItem; otherwise it falls back
    // to the FakePsiElement default.
    PsiElement explicitElement = getBackingElement();
    if (explicitElement instanceof NavigationItem) {
      return ((NavigationItem)explicitElement).getPresentation();
    }
    return super.getPresentation();
  }
}
