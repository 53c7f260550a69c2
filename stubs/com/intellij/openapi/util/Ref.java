// Stand-in for the host platform: a mutable holder of one value.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> @NotNull Ref<T> create() {
    return new Ref<>();
  }

  public static <T> @NotNull Ref<T> create(T value) {
    return new Ref<>(value);
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }

  public boolean isNull() {
    return myValue == null;
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
