/*
 * Keeps one value from the supplier, computed eagerly at construction and paired with a
 * modification tracker. getUpToDate returns the value while the stored data reports it current.
 * Otherwise it recomputes the value and swaps in fresh data with a compare-and-set, retrying up to
 * the configured attempt count (default 100) before throwing.
 */
package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.util.ModificationTracker
import com.intellij.util.SystemProperties
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier

class UpdatableCachedValue<T : Any>(tracker: ModificationTracker, private val supplier: Supplier<T>) {
  init {
    if (tracker == ModificationTracker.EVER_CHANGED) {
      throw IllegalArgumentException("ModificationTracker.EVER_CHANGED can't be used.")
    }
  }

  private val myRef = AtomicReference(SoftlyCachedValue.Data<T>(supplier.get(), tracker))

  fun getUpToDate(): T {
    repeat(ATTEMPT_COUNT) {
      val data = myRef.get()
      val upToDate = data.upToDateOrNull
      if (upToDate != null) return upToDate
      // A failed compare-and-set means another thread swapped the data first; the next attempt
      // rereads it.
      myRef.compareAndSet(data, SoftlyCachedValue.Data(supplier.get(), data.myModificationTracker))
    }
    throw RuntimeException("Failed to get up to date value after $ATTEMPT_COUNT attempts")
  }

  companion object {
    private val ATTEMPT_COUNT = SystemProperties.getIntProperty("idea.updatable.cached.value.attempt.count", 100)
  }
}
