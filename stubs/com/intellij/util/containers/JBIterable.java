// Stand-in for the host platform: a lazy chain of filters and mappings over a sequence.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JBIterable<E> implements Iterable<E> {
  private final Iterable<? extends E> mySource;

  /** For subclasses that give their own {@link #iterator()}. */
  protected JBIterable() {
    mySource = null;
  }

  private JBIterable(@NotNull Iterable<? extends E> source) {
    mySource = source;
  }

  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    if (iterable instanceof JBIterable) {
      @SuppressWarnings("unchecked") JBIterable<E> result = (JBIterable<E>)iterable;
      return result;
    }
    return new JBIterable<>(iterable == null ? Collections.emptyList() : iterable);
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E @Nullable ... elements) {
    return from(elements == null ? Collections.emptyList() : Arrays.asList(elements));
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    @SuppressWarnings("unchecked") Iterator<E> iterator = (Iterator<E>)Objects.requireNonNull(mySource).iterator();
    return iterator;
  }

  private Stream<E> stream() {
    return StreamSupport.stream(spliterator(), false);
  }

  public @NotNull JBIterable<E> filter(@NotNull Condition<? super E> condition) {
    return new JBIterable<>(() -> stream().filter(condition::value).iterator());
  }

  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    return new JBIterable<>(() -> stream().filter(type::isInstance).map(type::cast).iterator());
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> function) {
    return new JBIterable<T>(() -> stream().<T>map(function::fun).iterator());
  }

  public @Nullable E first() {
    Iterator<E> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public @NotNull List<E> toList() {
    return stream().collect(Collectors.toList());
  }

  public @NotNull Set<E> toSet() {
    return stream().collect(Collectors.toCollection(LinkedHashSet::new));
  }
}
