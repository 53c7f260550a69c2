// Stand-in for the host platform: the collection helpers the plug-in calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

import java.util.*;
import java.util.concurrent.ConcurrentMap;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  @Contract(pure = true)
  public static <T> @NotNull @Unmodifiable List<T> emptyList() {
    return Collections.emptyList();
  }

  @Contract(pure = true)
  public static <T> @NotNull @Unmodifiable List<T> createMaybeSingletonList(@Nullable T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  @Contract(pure = true)
  public static <T> @NotNull List<T> notNullize(@Nullable List<T> list) {
    return list == null ? Collections.emptyList() : list;
  }

  @SafeVarargs
  public static <T> @NotNull HashSet<T> newHashSet(T @NotNull ... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, @Nullable T element) {
    if (element != null) result.add(element);
  }

  @SafeVarargs
  public static <T> void addAll(@NotNull Collection<? super T> collection, T @NotNull ... elements) {
    Collections.addAll(collection, elements);
  }

  @Contract(pure = true)
  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    return getFirstItem(items, null);
  }

  @Contract(pure = true)
  public static <T> T getFirstItem(@Nullable Collection<? extends T> items, @Nullable T defaultResult) {
    if (items == null || items.isEmpty()) return defaultResult;
    return items.iterator().next();
  }

  @Contract(pure = true)
  public static <T> @Nullable T getLastItem(@Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  @Contract(pure = true)
  public static <T> T getOrElse(@NotNull List<? extends T> list, int index, T defaultValue) {
    return index >= 0 && index < list.size() ? list.get(index) : defaultValue;
  }

  @Contract(pure = true)
  public static <T> boolean exists(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return exists(Arrays.asList(array), condition);
  }

  @Contract(pure = true)
  public static <T> boolean exists(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  @Contract(pure = true)
  public static <T> boolean or(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return exists(array, condition);
  }

  @Contract(pure = true)
  public static <T> boolean or(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    return exists(iterable, condition);
  }

  @Contract(pure = true)
  public static <T> boolean and(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return and(Arrays.asList(array), condition);
  }

  @Contract(pure = true)
  public static <T> boolean and(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    for (T t : iterable) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static <T> boolean all(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return and(array, condition);
  }

  @Contract(pure = true)
  public static <T> boolean all(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    return and(iterable, condition);
  }

  @Contract(pure = true)
  public static <T> @Nullable T find(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return find(Arrays.asList(array), condition);
  }

  @Contract(pure = true)
  public static <T> @Nullable T find(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  @Contract(pure = true)
  public static <T, U extends T> @Nullable U findInstance(@NotNull Iterable<? extends T> iterable, @NotNull Class<? extends U> aClass) {
    for (T t : iterable) {
      if (aClass.isInstance(t)) return aClass.cast(t);
    }
    return null;
  }

  @Contract(pure = true)
  public static <T> @NotNull List<T> filter(T @NotNull [] array, @NotNull Condition<? super T> condition) {
    return filter(Arrays.asList(array), condition);
  }

  @Contract(pure = true)
  public static <T> @NotNull List<T> filter(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : iterable) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  @Contract(pure = true)
  public static <T, V> @NotNull List<V> map(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  @Contract(pure = true)
  public static <T, V> @NotNull List<V> map(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      result.add(mapping.fun(t));
    }
    return result;
  }

  /** The set of the mapped values, null included when the mapping gives null. */
  @Contract(pure = true)
  public static <T, V> @NotNull Set<V> map2Set(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : array) {
      result.add(mapping.fun(t));
    }
    return result;
  }

  @Contract(pure = true)
  public static <T, V> @NotNull List<V> mapNotNull(T @NotNull [] array, @NotNull Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(array), mapping);
  }

  @Contract(pure = true)
  public static <T, V> @NotNull List<V> mapNotNull(@NotNull Iterable<? extends T> iterable, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  @Contract(pure = true)
  public static <T, V> @NotNull List<V> flatMap(@NotNull Iterable<? extends T> iterable,
                                                @NotNull Function<? super T, ? extends Collection<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      result.addAll(mapping.fun(t));
    }
    return result;
  }

  @Contract(pure = true)
  public static <T> @NotNull List<T> concat(@NotNull List<? extends T> list1, @NotNull List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1.size() + list2.size());
    result.addAll(list1);
    result.addAll(list2);
    return result;
  }

  @SafeVarargs
  @Contract(pure = true)
  public static <T> @NotNull List<T> prepend(@NotNull List<? extends T> list, T @NotNull ... values) {
    List<T> result = new ArrayList<>(list.size() + values.length);
    Collections.addAll(result, values);
    result.addAll(list);
    return result;
  }

  @Contract(pure = true)
  public static <T> @NotNull List<T> reverse(@NotNull List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> void sort(T @NotNull [] array, @NotNull Comparator<? super T> comparator) {
    Arrays.sort(array, comparator);
  }

  @Contract(pure = true)
  public static <T> @NotNull Set<T> union(@NotNull Collection<? extends T> set1, @NotNull Collection<? extends T> set2) {
    Set<T> result = new LinkedHashSet<>(set1);
    result.addAll(set2);
    return result;
  }

  @Contract(pure = true)
  public static <T> @NotNull Collection<T> intersection(@NotNull Collection<? extends T> collection1, @NotNull Collection<? extends T> collection2) {
    List<T> result = new ArrayList<>();
    for (T t : collection1) {
      if (collection2.contains(t)) result.add(t);
    }
    return result;
  }

  @Contract(pure = true)
  public static <E extends Enum<E>> @NotNull EnumSet<E> intersection(@NotNull EnumSet<E> set1, @NotNull EnumSet<E> set2) {
    EnumSet<E> result = EnumSet.copyOf(set1);
    result.retainAll(set2);
    return result;
  }

  /** True if both lists hold the same instances in the same order. */
  @Contract(pure = true)
  public static <T> boolean equalsIdentity(@NotNull List<? extends T> list1, @NotNull List<? extends T> list2) {
    if (list1 == list2) return true;
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) {
      if (list1.get(i) != list2.get(i)) return false;
    }
    return true;
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new ReferenceMap<>(ReferenceMap.Strength.STRONG, true);
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentWeakMap() {
    return new ReferenceMap<>(ReferenceMap.Strength.WEAK, false);
  }

  public static <K, V> @NotNull Map<K, V> createWeakKeySoftValueMap() {
    return new ReferenceMap<>(ReferenceMap.Strength.WEAK, true);
  }
}
