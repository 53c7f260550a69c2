package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSType;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A transformer that rebuilds each distinct nested type once, and skips the subtrees it can't change.
 */
public abstract class JSCacheableTypeTransformerBase implements JSRecursiveTypeTransformer {
  /**
   * Keyed by identity, so equal but distinct type objects are transformed separately. Entries live
   * as long as the transformer does.
   */
  private final Map<JSType, JSType> myCache = new IdentityHashMap<>();

  /**
   * Whether the transformation can't change anything in this type or below it.
   */
  protected boolean isCompletelyIgnored(@NotNull JSType type) {
    return false;
  }

  @NotNull
  JSType transform(@NotNull JSType type, @NotNull Supplier<? extends JSType> transformation) {
    // Ignored types come back as they are and never enter the cache.
    if (isCompletelyIgnored(type)) return type;
    JSType cached = myCache.get(type);
    if (cached != null) return cached;
    JSType result = transformation.get();
    myCache.put(type, result);
    return result;
  }
}
