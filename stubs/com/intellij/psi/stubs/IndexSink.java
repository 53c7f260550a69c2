// Stand-in for the host platform: where an indexer puts the keys under which the element it is handed is found.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

public interface IndexSink {
  <K> void occurrence(@NotNull StubIndexKey<K, ?> indexKey, @NotNull K value);
}
