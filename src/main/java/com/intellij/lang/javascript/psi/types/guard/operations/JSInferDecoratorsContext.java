/*
 * Per-operation cache used during decoration inference. A null from getCachedValue means nothing
 * is stored for that operation, since stored values are never null.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSInferDecoratorsContext {
  @Nullable Set<TypeDecoration> getCachedValue(@NotNull JSTypeOperation operation);

  void putCachedValue(@NotNull JSTypeOperation operation, @NotNull Set<TypeDecoration> value);
}
