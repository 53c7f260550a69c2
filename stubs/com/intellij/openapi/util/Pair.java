// Stand-in for the host platform: an immutable pair of values.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class Pair<A, B> {
  private static final Pair<?, ?> EMPTY = new Pair<>(null, null);

  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> @NotNull Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }

  public static <A, B> @NotNull Pair<A, B> pair(A first, B second) {
    return new Pair<>(first, second);
  }

  @SuppressWarnings("unchecked")
  public static <A, B> @NotNull Pair<A, B> empty() {
    return (Pair<A, B>)EMPTY;
  }

  @Contract("null -> null")
  public static <T> @Nullable T getFirst(@Nullable Pair<T, ?> pair) {
    return pair == null ? null : pair.first;
  }

  @Contract("null -> null")
  public static <T> @Nullable T getSecond(@Nullable Pair<?, T> pair) {
    return pair == null ? null : pair.second;
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair<?, ?> && Objects.equals(first, ((Pair<?, ?>)o).first) && Objects.equals(second, ((Pair<?, ?>)o).second);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(first) + Objects.hashCode(second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
