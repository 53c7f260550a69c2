package com.intellij.lang.javascript.psi.stubs;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index data of an element: the implicit elements it declares and the strings stored with it.
 */
public interface JSElementIndexingData {
  /**
   * Either may be null, so callers must check before use.
   */
  @Nullable Collection<JSImplicitElement> getImplicitElements();

  @Nullable Map<String, String> getUserStrings();

  boolean addUnderlyingElementToSymbolIndex();

  @NotNull Collection<JSImplicitElement> findElementsByNameOrQName(@NotNull String nameOrQName);

  @NotNull List<JSImplicitElement> findElementsByQualifiedName(@NotNull String qName);
}
