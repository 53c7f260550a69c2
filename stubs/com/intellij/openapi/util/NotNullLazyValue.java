// Stand-in for the host platform: a value computed on first use.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  public abstract @NotNull T getValue();

  /**
   * This is the same locked value as atomicLazy in this stub; the platform's lazy value takes no
   * lock.
   */
  public static <T> @NotNull NotNullLazyValue<T> lazy(@NotNull Supplier<? extends @NotNull T> supplier) {
    return new Computed<>(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> createValue(@NotNull Supplier<? extends @NotNull T> supplier) {
    return new Computed<>(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> atomicLazy(@NotNull Supplier<? extends @NotNull T> supplier) {
    return new Computed<>(supplier);
  }

  public static <T> @NotNull NotNullLazyValue<T> createConstantValue(@NotNull T value) {
    return new NotNullLazyValue<>() {
      @Override
      public @NotNull T getValue() {
        return value;
      }
    };
  }

  private static final class Computed<T> extends NotNullLazyValue<T> {
    private Supplier<? extends T> mySupplier;
    private volatile T myValue;

    Computed(Supplier<? extends T> supplier) {
      mySupplier = supplier;
    }

    @Override
    public @NotNull T getValue() {
      T value = myValue;
      if (value == null) {
        synchronized (this) {
          value = myValue;
          if (value == null) {
            myValue = value = mySupplier.get();
            mySupplier = null;
          }
        }
      }
      return value;
    }
  }
}
