// Stand-in for the host platform: a thread-safe map of user data that other host classes extend.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx, Cloneable {
  private volatile ConcurrentHashMap<Key<?>, Object> myUserData;
  private volatile ConcurrentHashMap<Key<?>, Object> myCopyableUserData;

  private ConcurrentHashMap<Key<?>, Object> map(boolean copyable) {
    ConcurrentHashMap<Key<?>, Object> map = copyable ? myCopyableUserData : myUserData;
    if (map == null) {
      synchronized (this) {
        map = copyable ? myCopyableUserData : myUserData;
        if (map == null) {
          map = new ConcurrentHashMap<>();
          if (copyable) myCopyableUserData = map; else myUserData = map;
        }
      }
    }
    return map;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    ConcurrentHashMap<Key<?>, Object> map = myUserData;
    return map == null ? null : (T)map.get(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) {
      ConcurrentHashMap<Key<?>, Object> map = myUserData;
      if (map != null) map.remove(key);
    }
    else {
      map(false).put(key, value);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(@NotNull Key<T> key) {
    ConcurrentHashMap<Key<?>, Object> map = myCopyableUserData;
    return map == null ? null : (T)map.get(key);
  }

  public <T> void putCopyableUserData(@NotNull Key<T> key, T value) {
    if (value == null) {
      ConcurrentHashMap<Key<?>, Object> map = myCopyableUserData;
      if (map != null) map.remove(key);
    }
    else {
      map(true).put(key, value);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
    Object old = map(false).putIfAbsent(key, value);
    return old == null ? value : (T)old;
  }

  @Override
  public <T> boolean replace(@NotNull Key<T> key, @Nullable T oldValue, @Nullable T newValue) {
    ConcurrentHashMap<Key<?>, Object> map = map(false);
    if (oldValue == null) {
      // With both values null this returns true without reading the map, and stored values are
      // matched with equals; the platform's holder returns false unless the stored value is the
      // very object passed as oldValue.
      return newValue == null || map.putIfAbsent(key, newValue) == null;
    }
    if (newValue == null) return map.remove(key, oldValue);
    return map.replace(key, oldValue, newValue);
  }

  public void copyUserDataTo(@NotNull UserDataHolderBase other) {
    ConcurrentHashMap<Key<?>, Object> map = myUserData;
    if (map != null) other.map(false).putAll(map);
  }

  public void copyCopyableDataTo(@NotNull UserDataHolderBase other) {
    ConcurrentHashMap<Key<?>, Object> map = myCopyableUserData;
    if (map != null) other.map(true).putAll(map);
  }

  public boolean isUserDataEmpty() {
    ConcurrentHashMap<Key<?>, Object> map = myUserData;
    return map == null || map.isEmpty();
  }

  @Override
  protected Object clone() {
    try {
      UserDataHolderBase copy = (UserDataHolderBase)super.clone();
      copy.myUserData = null;
      copy.myCopyableUserData = null;
      ConcurrentHashMap<Key<?>, Object> copyable = myCopyableUserData;
      if (copyable != null) copy.map(true).putAll(copyable);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
