package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.ArrayFactory;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the JavaScript elements that may be backed by a stub. Without a stub every query reads
 * the tree.
 */
public class JSStubElementImpl<T extends StubElement> extends StubBasedPsiElementBase<T> implements JSElement {
  public JSStubElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSStubElementImpl(@NotNull T stub, @NotNull IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @NotNull Language getLanguage() {
    // The language depends on the dialect of the containing file, so it is computed on each call
    // rather than fixed per element type.
    return DialectDetector.calculateJSLanguage(this);
  }

  /**
   * Elements without a name of their own have none.
   */
  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  /**
   * The use scope the element has by default, before the JavaScript rules narrow it.
   */
  public @NotNull SearchScope getDefaultUseScope() {
    // This skips the narrowing that subclasses put in getUseScope and returns the platform's
    // default scope.
    return super.getUseScope();
  }

  /**
   * Drops what the element computed from its subtree; called when the subtree changes.
   */
  public void clearCaches() {
  }

  /**
   * This reads the tree, so the node is loaded even when a stub exists.
   */
  protected @Nullable PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child != null ? child.getPsi() : null;
  }

  /**
   * Returns the first child in source order that is an instance of the class, or null if none is.
   */
  protected <C> @Nullable C findChildByClass(@NotNull Class<C> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public <Psi extends PsiElement> @Nullable Psi getStubOrPsiChild(@NotNull IElementType elementType) {
    ASTNode child = getNode().findChildByType(elementType);
    return child != null ? (Psi)child.getPsi() : null;
  }

  public <Psi extends PsiElement> Psi @NotNull [] getStubOrPsiChildren(@NotNull IElementType elementType, @NotNull ArrayFactory<? extends Psi> factory) {
    // Only direct children of exactly this type count. The array has one slot per match and is
    // empty when there are none.
    ASTNode[] nodes = getNode().getChildren(com.intellij.psi.tree.TokenSet.create(elementType));
    Psi[] result = factory.create(nodes.length);
    for (int i = 0; i < nodes.length; i++) {
      //noinspection unchecked
      result[i] = (Psi)nodes[i].getPsi();
    }
    return result;
  }

  /**
   * Computes a value of the element, reusing the one kept under the key while the file is unchanged.
   */
  public static <E extends PsiElement, V> V getCachedValueIfBuildingStubs(@NotNull E element,
                                                                          @NotNull Key<StubBuildCachedValue<V>> key,
                                                                          @NotNull UserDataHolder dataHolder,
                                                                          @NotNull Function<? super E, ? extends V> provider) {
    PsiFile file = element.getContainingFile();
    // -1 marks an element without a file. It never counts as a hit below, so such values are
    // computed on every call.
    long stamp = file != null ? file.getModificationStamp() : -1;
    StubBuildCachedValue<V> cached = dataHolder.getUserData(key);
    // A hit needs the stored stamp to equal the current one. For example, a value stored at stamp
    // 5 is recomputed once an edit moves the file to 6.
    if (cached != null && cached.modificationStamp == stamp && stamp != -1) return cached.value;
    V value = provider.apply(element);
    // The new entry replaces the old one, including entries stored with stamp -1.
    dataHolder.putUserData(key, new StubBuildCachedValue<>(value, stamp));
    return value;
  }

  /**
   * Computes a value of the element through the cached values of its data holder. The key for
   * stub building stays unused: stubs are never built from these elements.
   */
  public static <V, P> V getCachedValueStubBuildOptimized(@NotNull UserDataHolder dataHolder,
                                                          @NotNull Key<ParameterizedCachedValue<V, P>> key,
                                                          @NotNull Key<StubBuildCachedValue<V>> stubBuildingKey,
                                                          @NotNull ParameterizedCachedValueProvider<V, P> provider,
                                                          P parameter) {
    // The holder must itself be a PSI element, or this cast throws ClassCastException.
    PsiElement element = (PsiElement)dataHolder;
    return CachedValuesManager.getManager(element.getProject()).getParameterizedCachedValue(dataHolder, key, provider, false, parameter);
  }
}
