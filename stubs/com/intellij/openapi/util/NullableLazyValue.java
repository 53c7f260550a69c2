// Stand-in for the host platform: a value, possibly null, computed on first use.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

public abstract class NullableLazyValue<T> {
  private volatile boolean myComputed;
  private T myValue;

  protected abstract @Nullable T compute();

  public @Nullable T getValue() {
    if (!myComputed) {
      synchronized (this) {
        if (!myComputed) {
          myValue = compute();
          myComputed = true;
        }
      }
    }
    return myValue;
  }
}
