/*
 * Implements an implicit element as a lightweight fake PSI element built from a Builder. The name,
 * the type kind and other flags, the namespace and the user strings go into a structure object
 * made from the builder, while the provider and an optional direct JSType are kept beside it. The
 * provider serves as the parent and lends the element its navigation target, text range, offset
 * and validity. When no direct type was set, the namespace and type are read from the structure's
 * holders relative to the provider. Renaming is refused, and equivalence compares class, name,
 * type kind and providers.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element declared by another one without PSI of its own, e.g. a symbol a JSDoc comment or a
 * framework call declares; it stands in the tree under its provider.
 */
public class JSImplicitElementImpl extends FakePsiElement implements JSIndexableImplicitElement {
  /**
   * Its fields are package-visible, and the whole builder is handed to the structure when the
   * element is made.
   */
  public static class Builder {
    final @NotNull String myName;
    @Nullable PsiElement myProvider;
    int myFlags;
    @Nullable JSNamespace myNamespace;
    @Nullable JSType myJSType;
    @Nullable String myUserString;
    @Nullable String myUserStringData;

    public Builder(@NotNull String name, @Nullable PsiElement provider) {
      myName = name;
      myProvider = provider;
      // The type flag starts as Property, so an element built without setType is a property.
      myFlags = JSImplicitElementStructureImpl.writeFlag(0, JSImplicitElementStructureImpl.TYPE_FLAG, Type.Property);
    }

    public @NotNull Builder setType(@NotNull Type type) {
      // Rewrites only the type bits of the flag word and keeps any other flags already set.
      myFlags = JSImplicitElementStructureImpl.writeFlag(myFlags, JSImplicitElementStructureImpl.TYPE_FLAG, type);
      return this;
    }

    public @NotNull Builder setJSType(@Nullable JSType type) {
      myJSType = type;
      return this;
    }

    public @NotNull Builder setProvider(@Nullable PsiElement provider) {
      myProvider = provider;
      return this;
    }

    /**
     * Replaces the whole flag word, including any type set earlier, so when both are used setFlags
     * must come before setType.
     */
    public @NotNull Builder setFlags(int flags) {
      myFlags = flags;
      return this;
    }

    public @NotNull JSImplicitElementImpl toImplicitElement() {
      return new JSImplicitElementImpl(this);
    }
  }

  /**
   * Holds the name, the flags and the type and namespace holders; subclasses can supply their own
   * through createStructure.
   */
  protected final @NotNull JSImplicitElementStructureImpl myStructure;
  protected final @Nullable PsiElement myProvider;
  private final @Nullable JSType myJSType;

  public JSImplicitElementImpl(@NotNull Builder builder) {
    // createStructure is overridable and runs before the fields below are assigned, so an override
    // must not read myProvider or myJSType.
    myStructure = createStructure(builder);
    myProvider = builder.myProvider;
    myJSType = builder.myJSType;
  }

  protected @NotNull JSImplicitElementStructureImpl createStructure(@NotNull Builder builder) {
    return new JSImplicitElementStructureImpl(builder);
  }

  @Override
  public @NotNull String getName() {
    return myStructure.getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Always throws, because the name is fixed at construction.
    throw new IncorrectOperationException("An implicit element cannot be renamed");
  }

  @Override
  public PsiElement getParent() {
    // The provider, which may be null, serves as the parent; the namespace, the type and the
    // position methods below all resolve through it.
    return myProvider;
  }

  @Override
  public @NotNull Type getType() {
    return myStructure.readFlag(JSImplicitElementStructureImpl.TYPE_FLAG);
  }

  @Override
  public @NotNull ClassOrInterface isClassOrInterface() {
    return myStructure.readFlag(JSImplicitElementStructureImpl.CLASS_OR_INTERFACE_FLAG);
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    JSType namespace = myStructure.myNamespaceHolder.getTypeOrFromSerialized(getParent(), false, true);
    // Anything other than a JSNamespace, null included, gives no namespace.
    return namespace instanceof JSNamespace ? ((JSNamespace)namespace).getQualifiedName() : null;
  }

  @Override
  public @Nullable String getQualifiedName() {
    JSQualifiedName namespace = getNamespace();
    // For example, name bar in namespace foo.a gives foo.a.bar; with no namespace, the result is
    // just bar.
    return namespace != null ? namespace.getQualifiedName() + "." + getName() : getName();
  }

  @Override
  public @Nullable JSType getJSType() {
    return getJSType(null);
  }

  /**
   * The type at the given place of use; the same everywhere unless a subclass says otherwise.
   */
  public @Nullable JSType getJSType(@Nullable PsiElement evaluationLocation) {
    // A type set on the builder takes priority over the structure's type holder; with neither one
    // set, the result is null.
    if (myJSType != null) return myJSType;
    return myStructure.myTypeHolder != null ? myStructure.myTypeHolder.getTypeOrFromSerialized(getParent(), false, true) : null;
  }

  @Override
  public @Nullable String getTypeString() {
    JSType type = getJSType();
    // The text of whichever type getJSType finds, or null when it finds none.
    return type != null ? type.getTypeText() : null;
  }

  /**
   * Whether documentation for the element reads the @param and @return tags, as for a function.
   */
  public boolean isUseParamsAndReturnJSDocTags() {
    return getType() == Type.Function;
  }

  @Override
  public boolean hasMinorImportance() {
    return myStructure.readFlag(JSImplicitElementStructureImpl.MINOR_IMPORTANCE_FLAG);
  }

  @Override
  public @Nullable String getUserString() {
    return myStructure.myUserString;
  }

  @Override
  public @Nullable String getUserStringData() {
    return myStructure.myUserStringData;
  }

  public @Nullable Icon getIcon(boolean open) {
    // Function-kind elements get the function icon, and every other kind is shown as a variable.
    return getType() == Type.Function ? JSFunctionImpl.getFunctionIcon(this, 0)
                                      : IconManager.getInstance().getPlatformIcon(PlatformIcons.Variable);
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  @Override
  public PsiElement getNavigationElement() {
    PsiElement provider = getParent();
    // Without a provider, navigation stays on this element itself.
    return provider != null ? provider.getNavigationElement() : this;
  }

  @Override
  public TextRange getTextRange() {
    PsiElement provider = getParent();
    // Without a provider, the element has no text range.
    return provider != null ? provider.getTextRange() : null;
  }

  @Override
  public int getTextOffset() {
    PsiElement provider = getParent();
    // Without a provider, the offset is -1.
    return provider != null ? provider.getTextOffset() : -1;
  }

  @Override
  public boolean isValid() {
    PsiElement provider = getParent();
    // An element with no provider is always valid; otherwise it stays valid exactly as long as its
    // provider does.
    return provider == null || provider.isValid();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    // Requires the exact same class, so a subclass instance never matches a base-class one.
    // Providers are compared with JSUtils.areElementsEquivalent rather than by identity.
    return another == this ||
           another instanceof JSImplicitElementImpl other && other.getClass() == getClass() &&
           getName().equals(other.getName()) && getType() == other.getType() &&
           JSUtils.areElementsEquivalent(getParent(), other.getParent());
  }

  @Override
  public String toString() {
    // Shows only the name, so elements of different kinds or providers can print the same.
    return "JSImplicitElement:" + getName();
  }
}
