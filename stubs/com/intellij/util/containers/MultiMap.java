// Stand-in for the host platform: a map from a key to a collection of values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.*;

public class MultiMap<K, V> {
  private static final MultiMap<?, ?> EMPTY = new MultiMap<>(Collections.emptyMap());

  private final Map<K, Collection<V>> myMap;

  public MultiMap() {
    // This stub keeps keys in insertion order, while the platform's default MultiMap is backed by
    // a plain hash map with no key order, so code that works here may not rely on key order there.
    this(new LinkedHashMap<>());
  }

  private MultiMap(@NotNull Map<K, Collection<V>> map) {
    myMap = map;
  }

  public static <K, V> @NotNull MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  /** An empty map that cannot be changed. */
  @SuppressWarnings("unchecked")
  public static <K, V> @NotNull MultiMap<K, V> empty() {
    return (MultiMap<K, V>)EMPTY;
  }

  public void putValue(K key, V value) {
    getModifiable(key).add(value);
  }

  public void putAllValues(@NotNull MultiMap<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : from.myMap.entrySet()) {
      getModifiable(entry.getKey()).addAll(entry.getValue());
    }
  }

  /** The values of the key, created empty when the key is absent. */
  public @NotNull Collection<V> getModifiable(K key) {
    return myMap.computeIfAbsent(key, k -> new ArrayList<>());
  }

  public @NotNull Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public boolean isEmpty() {
    for (Collection<V> values : myMap.values()) {
      if (!values.isEmpty()) return false;
    }
    return true;
  }

  public @NotNull Set<K> keySet() {
    return myMap.keySet();
  }

  public @NotNull Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) {
      result.addAll(values);
    }
    return result;
  }

  public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  /** A copy of the map whose value collections cannot be changed. */
  public @NotNull Map<K, Collection<V>> freezeValues() {
    Map<K, Collection<V>> result = new LinkedHashMap<>();
    for (Map.Entry<K, Collection<V>> entry : myMap.entrySet()) {
      result.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MultiMap<?, ?> other && myMap.equals(other.myMap);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
