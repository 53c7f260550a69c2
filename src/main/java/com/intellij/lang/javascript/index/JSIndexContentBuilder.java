/*
 * Collects one file's index data in three mutable maps: implicit element proxies grouped by name,
 * custom single string entries, and extra values under typed keys. The package-visible fields and
 * the getters expose the same live maps, so whatever a caller changes through a getter is what the
 * builder holds.
 */
package com.intellij.lang.javascript.index;

import com.intellij.openapi.util.Key;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public final class JSIndexContentBuilder {
  final @NotNull Map<String, Collection<JSElementProxy>> myImplicitElements = new HashMap<>();
  final @NotNull Map<String, String> myCustomSingleEntries = new HashMap<>();
  final @NotNull Map<Key<?>, Object> myAdditionalData = new HashMap<>();

  public void addImplicitElement(String name, JSElementProxy proxy) {
    // The list for a name is created on its first proxy, so every name in the map has at least one
    // entry; proxies are kept in the order added, and adding the same proxy twice stores it twice.
    Collection<JSElementProxy> items = myImplicitElements.get(name);
    if (items == null) {
      myImplicitElements.put(name, items = new SmartList<>());
    }
    items.add(proxy);
  }

  /**
   * The key fixes the value's type only at the call site; the map stores it as Object, so readers
   * must cast, and a second put with an equal key replaces the first value.
   */
  public <T> void putAdditionalData(@NotNull Key<T> key, @NotNull T value) {
    myAdditionalData.put(key, value);
  }

  @ApiStatus.Internal
  public @NotNull Map<String, Collection<JSElementProxy>> getImplicitElements() {
    return myImplicitElements;
  }

  @ApiStatus.Internal
  public @NotNull Map<String, String> getCustomSingleEntries() {
    return myCustomSingleEntries;
  }

  @ApiStatus.Internal
  public @NotNull Map<Key<?>, Object> getAdditionalData() {
    return myAdditionalData;
  }
}
