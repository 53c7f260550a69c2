// Stand-in for the host platform: a map of values shared by the steps of one processing run.
package com.intellij.util;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private Map<Object, Object> myMap;

  public ProcessingContext() {
  }

  public @Nullable Object get(@NotNull Object key) {
    return myMap == null ? null : myMap.get(key);
  }

  public void put(@NotNull Object key, @Nullable Object value) {
    if (value == null) {
      if (myMap != null) myMap.remove(key);
      return;
    }
    if (myMap == null) myMap = new HashMap<>();
    myMap.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull Key<T> key) {
    return (T)get((Object)key);
  }

  public <T> void put(@NotNull Key<T> key, @Nullable T value) {
    put((Object)key, value);
  }
}
