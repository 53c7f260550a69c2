// Stand-in for the host platform: computes the keys and values of one file for an index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<K, V, Data> {
  @NotNull Map<K, V> map(@NotNull Data inputData);
}
