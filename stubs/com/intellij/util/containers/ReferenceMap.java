// Stand-in for the host platform: a concurrent map that holds its keys or values through weak or soft
// references and forgets an entry once the garbage collector clears one of them.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class ReferenceMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
  enum Strength {STRONG, WEAK, SOFT}

  private interface Holder {
    Object referent();
  }

  private static final class Lookup implements Holder {
    private final Object myKey;

    Lookup(Object key) {
      myKey = key;
    }

    @Override
    public Object referent() {
      return myKey;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Holder holder && myKey.equals(holder.referent());
    }

    @Override
    public int hashCode() {
      return myKey.hashCode();
    }
  }

  private static final class WeakKey extends WeakReference<Object> implements Holder {
    private final int myHash;

    WeakKey(Object key, ReferenceQueue<Object> queue) {
      super(key, queue);
      myHash = key.hashCode();
    }

    @Override
    public Object referent() {
      return get();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      Object key = get();
      return key != null && o instanceof Holder holder && key.equals(holder.referent());
    }

    @Override
    public int hashCode() {
      return myHash;
    }
  }

  private static final class SoftKey extends SoftReference<Object> implements Holder {
    private final int myHash;

    SoftKey(Object key, ReferenceQueue<Object> queue) {
      super(key, queue);
      myHash = key.hashCode();
    }

    @Override
    public Object referent() {
      return get();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      Object key = get();
      return key != null && o instanceof Holder holder && key.equals(holder.referent());
    }

    @Override
    public int hashCode() {
      return myHash;
    }
  }

  private static final class SoftValue extends SoftReference<Object> {
    private final Object myMapKey;

    SoftValue(Object mapKey, Object value, ReferenceQueue<Object> queue) {
      super(value, queue);
      myMapKey = mapKey;
    }
  }

  private final ConcurrentHashMap<Object, Object> myMap = new ConcurrentHashMap<>();
  private final ReferenceQueue<Object> myQueue = new ReferenceQueue<>();
  private final Strength myKeys;
  private final boolean mySoftValues;

  ReferenceMap(@NotNull Strength keys, boolean softValues) {
    myKeys = keys;
    mySoftValues = softValues;
  }

  private void purge() {
    Reference<?> ref;
    while ((ref = myQueue.poll()) != null) {
      if (ref instanceof SoftValue value) {
        myMap.remove(value.myMapKey, value);
      }
      else {
        myMap.remove(ref);
      }
    }
  }

  private Object lookupKey(Object key) {
    Objects.requireNonNull(key);
    return myKeys == Strength.STRONG ? key : new Lookup(key);
  }

  private Object storedKey(Object key) {
    Objects.requireNonNull(key);
    return switch (myKeys) {
      case STRONG -> key;
      case WEAK -> new WeakKey(key, myQueue);
      case SOFT -> new SoftKey(key, myQueue);
    };
  }

  private Object wrap(Object mapKey, V value) {
    Objects.requireNonNull(value);
    return mySoftValues ? new SoftValue(mapKey, value, myQueue) : value;
  }

  @SuppressWarnings("unchecked")
  private V unwrap(Object stored) {
    return (V)(stored instanceof SoftValue value ? value.get() : stored);
  }

  @SuppressWarnings("unchecked")
  private K unwrapKey(Object stored) {
    return (K)(stored instanceof Holder holder ? holder.referent() : stored);
  }

  @Override
  public V get(Object key) {
    purge();
    return unwrap(myMap.get(lookupKey(key)));
  }

  @Override
  public boolean containsKey(Object key) {
    return get(key) != null;
  }

  @Override
  public V put(K key, V value) {
    purge();
    Object[] old = new Object[1];
    myMap.compute(storedKey(key), (k, stored) -> {
      old[0] = unwrap(stored);
      return wrap(k, value);
    });
    @SuppressWarnings("unchecked") V result = (V)old[0];
    return result;
  }

  @Override
  public V putIfAbsent(@NotNull K key, V value) {
    purge();
    Object[] old = new Object[1];
    myMap.compute(storedKey(key), (k, stored) -> {
      V current = unwrap(stored);
      if (current != null) {
        old[0] = current;
        return stored;
      }
      return wrap(k, value);
    });
    @SuppressWarnings("unchecked") V result = (V)old[0];
    return result;
  }

  @Override
  public V remove(Object key) {
    purge();
    return unwrap(myMap.remove(lookupKey(key)));
  }

  @Override
  public boolean remove(@NotNull Object key, Object value) {
    purge();
    boolean[] removed = new boolean[1];
    myMap.computeIfPresent(lookupKey(key), (k, stored) -> {
      V current = unwrap(stored);
      if (current == null) return null;
      removed[0] = current.equals(value);
      return removed[0] ? null : stored;
    });
    return removed[0];
  }

  @Override
  public V replace(@NotNull K key, @NotNull V value) {
    purge();
    Object[] old = new Object[1];
    myMap.computeIfPresent(lookupKey(key), (k, stored) -> {
      V current = unwrap(stored);
      if (current == null) return null;
      old[0] = current;
      return wrap(k, value);
    });
    @SuppressWarnings("unchecked") V result = (V)old[0];
    return result;
  }

  @Override
  public boolean replace(@NotNull K key, @NotNull V oldValue, @NotNull V newValue) {
    purge();
    boolean[] replaced = new boolean[1];
    myMap.computeIfPresent(lookupKey(key), (k, stored) -> {
      V current = unwrap(stored);
      if (current == null) return null;
      replaced[0] = current.equals(oldValue);
      return replaced[0] ? wrap(k, newValue) : stored;
    });
    return replaced[0];
  }

  @Override
  public int size() {
    purge();
    return myMap.size();
  }

  @Override
  public void clear() {
    myMap.clear();
    purge();
  }

  /** A snapshot of the entries alive now. */
  @Override
  public @NotNull Set<Entry<K, V>> entrySet() {
    purge();
    Map<K, V> snapshot = new LinkedHashMap<>();
    myMap.forEach((k, v) -> {
      K key = unwrapKey(k);
      V value = unwrap(v);
      if (key != null && value != null) snapshot.put(key, value);
    });
    return snapshot.entrySet();
  }
}
