// Stand-in for the host platform: the name of a stub index, from keys to elements.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubIndexKey<K, Psi> {
  private static final Map<String, StubIndexKey<?, ?>> ourKeys = new ConcurrentHashMap<>();

  private final String myName;

  private StubIndexKey(@NotNull String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <K, Psi> @NotNull StubIndexKey<K, Psi> createIndexKey(@NonNls @NotNull String name) {
    return (StubIndexKey<K, Psi>)ourKeys.computeIfAbsent(name, StubIndexKey::new);
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
