// Stand-in for the host platform: the name of an index, with the types of its keys and values.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();

  private final String myName;

  protected ID(@NotNull String name) {
    myName = name;
  }

  /** The index of that name; one instance per name. */
  @SuppressWarnings("unchecked")
  public static <K, V> @NotNull ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new);
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
