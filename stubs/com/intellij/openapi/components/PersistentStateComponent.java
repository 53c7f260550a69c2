// Stand-in for the host platform: a service whose state the host stores; the stand-in stores none, so it calls noStateLoaded.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();

  void loadState(@NotNull T state);

  /** Called instead of loadState when there is no stored state. */
  default void noStateLoaded() {
  }
}
