// Stand-in for the host platform: a counter that grows whenever what it tracks changes.
package com.intellij.openapi.util;

import java.util.concurrent.atomic.AtomicLong;

public interface ModificationTracker {
  long getModificationCount();

  ModificationTracker NEVER_CHANGED = () -> 0;

  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private final AtomicLong myCounter = new AtomicLong();

    @Override
    public long getModificationCount() {
      return myCounter.incrementAndGet();
    }
  };
}
