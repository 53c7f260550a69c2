/*
 * Memoizes type transformations per transformer instance, keyed by each type's resolved id, so
 * every type sharing an id gets the result computed for the first of them.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A cacheable transformer that rebuilds equivalent types once: the cache is keyed by resolved type id.
 */
public abstract class JSCacheableTypeTransformerResolvedIdBase extends JSCacheableTypeTransformerBase {
  private final Map<Object, JSType> myByIdCache = new HashMap<>();

  @Override
  @NotNull
  JSType transform(@NotNull JSType type, @NotNull Supplier<? extends JSType> transformation) {
    // Ignored types skip both the lookup and the store, so they never enter the map.
    if (isCompletelyIgnored(type)) return type;
    Object key = type.getResolvedTypeId();
    JSType cached = myByIdCache.get(key);
    if (cached != null) return cached;
    JSType result = transformation.get();
    myByIdCache.put(key, result);
    return result;
  }
}
