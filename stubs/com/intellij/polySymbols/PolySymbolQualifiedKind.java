// Stand-in for the host platform: the kind of a symbol within a namespace (for example the block tags of JSDoc).
package com.intellij.polySymbols;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PolySymbolQualifiedKind {
  private static final Map<String, PolySymbolQualifiedKind> ourKinds = new ConcurrentHashMap<>();

  private final String myNamespace;
  private final String myKind;

  private PolySymbolQualifiedKind(@NotNull String namespace, @NotNull String kind) {
    myNamespace = namespace;
    myKind = kind;
  }

  public static @NotNull PolySymbolQualifiedKind get(@NotNull String namespace, @NotNull String kind) {
    return ourKinds.computeIfAbsent(namespace + "/" + kind, key -> new PolySymbolQualifiedKind(namespace, kind));
  }

  /** Every kind made so far. */
  public static @NotNull Collection<PolySymbolQualifiedKind> all() {
    return ourKinds.values();
  }

  public @NotNull String getNamespace() {
    return myNamespace;
  }

  public @NotNull String getKind() {
    return myKind;
  }

  @Override
  public String toString() {
    return myNamespace + "/" + myKind;
  }
}
