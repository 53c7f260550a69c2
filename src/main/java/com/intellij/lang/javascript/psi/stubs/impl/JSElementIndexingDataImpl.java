/*
 * Keeps a fixed list of implicit elements together with one symbol-index flag. It answers each
 * lookup by filtering that list afresh and keeps no user strings.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index data of an element: the implicit elements it declares, found by name or qualified name.
 */
public final class JSElementIndexingDataImpl implements JSElementIndexingData {
  private final @NotNull List<JSImplicitElement> myImplicitElements;
  private final boolean myAddUnderlyingElementToSymbolIndex;

  public JSElementIndexingDataImpl(@NotNull List<JSImplicitElement> implicitElements, boolean addUnderlyingElementToSymbolIndex) {
    // The list is stored as given, and every lookup below reads it live.
    myImplicitElements = implicitElements;
    myAddUnderlyingElementToSymbolIndex = addUnderlyingElementToSymbolIndex;
  }

  @Override
  public @Nullable Collection<JSImplicitElement> getImplicitElements() {
    // Despite the nullable signature, this never returns null here; an empty list means the
    // element declares nothing.
    return myImplicitElements;
  }

  /**
   * No strings are stored with these elements.
   */
  @Override
  public @Nullable Map<String, String> getUserStrings() {
    return null;
  }

  @Override
  public boolean addUnderlyingElementToSymbolIndex() {
    return myAddUnderlyingElementToSymbolIndex;
  }

  @Override
  public @NotNull Collection<JSImplicitElement> findElementsByNameOrQName(@NotNull String nameOrQName) {
    // Matches either the simple name or the qualified name. For an element named x whose qualified
    // name is a.x, both x and a.x find it.
    return ContainerUtil.filter(myImplicitElements, e -> nameOrQName.equals(e.getName()) || nameOrQName.equals(e.getQualifiedName()));
  }

  @Override
  public @NotNull List<JSImplicitElement> findElementsByQualifiedName(@NotNull String qName) {
    // Only the qualified name counts here, so for that same element x alone finds nothing and only
    // a.x does.
    return ContainerUtil.filter(myImplicitElements, e -> qName.equals(e.getQualifiedName()));
  }
}
