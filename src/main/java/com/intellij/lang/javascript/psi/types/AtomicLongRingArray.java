/*
 * Keeps up to four recently added non-zero longs in five atomic slots used as a ring, with one
 * zero slot marking where the next value goes. addLong is synchronized and fills that slot, then
 * zeroes the next one, wrapping to the first, so the oldest value drops out. hasLong reads without
 * locking.
 */
package com.intellij.lang.javascript.psi.types;

import java.util.concurrent.atomic.AtomicLongArray;

public final class AtomicLongRingArray {
  private static final int CACHE_SIZE = 5;

  private final AtomicLongArray myElements = new AtomicLongArray(CACHE_SIZE);

  public boolean hasLong(long value) {
    for (int i = 0; i < myElements.length(); i++) {
      final long element = myElements.get(i);
      if (element == value) return true;
    }

    return false;
  }

  public synchronized void addLong(long value) {
    for (int i = 0; i < myElements.length(); i++) {
      final long element = myElements.get(i);
      // The scan stops at the zero slot, so only values before it are checked and a value stored
      // after it can be added again.
      if (element == value) return;

      if (element == 0) {
        myElements.set(i, value);
        if (i < CACHE_SIZE - 1) {
          myElements.set(i + 1, 0);
        }
        else {
          myElements.set(0, 0);
        }
        return;
      }
    }
  }
}
