/*
 * Keeps one value per holder under a user-data key. The value is reachable only through a soft
 * reference, so garbage collection may drop it. It counts as stale once the tracker's count
 * differs from the count captured at construction, or when the count is -1. getOrComputeOnce
 * builds and stores a cache through the supplier when none is present. It rebuilds the cache once
 * when an existing one is stale or collected. Because the supplier runs at most once per call, a
 * freshly built value that is already stale returns null instead of looping. FinalRef wraps a
 * possibly null value and offers a shared empty instance.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single result cache held by a soft reference; the value is treated as stale once the modification tracker changes.
 */
public final class SoftlyCachedValue<T> {

  /**
   * This is the only reference to Data, so the value and its stamp can be collected together.
   */
  private final @NotNull SoftReference<Data<T>> myData;

  public SoftlyCachedValue(@NotNull T value, @NotNull ModificationTracker modificationTracker) {
    Data<T> referenceData = new Data<>(value, modificationTracker);
    this.myData = new SoftReference<>(referenceData);
  }

  public @Nullable T getUpToDateOrNull() {
    Data<T> data = myData.get();
    if (data == null) {
      return null;
    }
    T value = data.getUpToDateOrNull();
    if (value == null) {
      // Clearing the reference means that later calls return null at once, without checking the
      // tracker, and lets the stale Data be collected.
      myData.clear();
    }
    return value;
  }

  public static <T> @Nullable T getOrComputeOnce(@NotNull UserDataHolder holder,
                                                 @NotNull Key<SoftlyCachedValue<T>> itemKey,
                                                 @NotNull Supplier<? extends SoftlyCachedValue<T>> ifNullOrContentIsInvalid) {
    SoftlyCachedValue<T> cache = holder.getUserData(itemKey);
    boolean itemIsFresh = false;
    if (cache == null) {
      // Marks a cache that was just built, so that a null from it below does not call the supplier
      // a second time.
      itemIsFresh = true;
      cache = ifNullOrContentIsInvalid.get();
      holder.putUserData(itemKey, cache);
    }
    T result = cache.getUpToDateOrNull();
    if (result == null && !itemIsFresh) {
      cache = ifNullOrContentIsInvalid.get();
      holder.putUserData(itemKey, cache);
      result = cache.getUpToDateOrNull();
    }
    return result;
  }

  static final class Data<T> {

    final T myValue;
    final ModificationTracker myModificationTracker;
    final long myInitialStamp;

    Data(@NotNull T value, @NotNull ModificationTracker modificationTracker) {
      this.myValue = value;
      this.myModificationTracker = modificationTracker;
      this.myInitialStamp = modificationTracker.getModificationCount();
    }

    public @Nullable T getUpToDateOrNull() {
      long currentStamp = myModificationTracker.getModificationCount();
      // With a captured count of 5, a current count of 5 returns the value and a count of 6
      // returns null; a count of -1 always reads as stale.
      return currentStamp == -1 || currentStamp != myInitialStamp ? null : myValue;
    }
  }

  public static final class FinalRef<T> {

    /**
     * Holds null, so the unchecked cast in nullRef never yields a value of the wrong type.
     */
    private static final FinalRef<?> NULL = new FinalRef<>(null);

    private final @Nullable T myValue;

    public FinalRef(@Nullable T value) {
      myValue = value;
    }

    public @Nullable T getValue() {
      return myValue;
    }

    public static <T> @NotNull FinalRef<T> nullRef() {
      @SuppressWarnings("unchecked")
      FinalRef<T> ref = (FinalRef<T>)NULL;
      return ref;
    }
  }
}
