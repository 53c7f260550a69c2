// Stand-in for the host platform: a logger that writes the same kind of message at most once per interval.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicLong;

public final class ThrottledLogger {
  private final Logger myLogger;
  private final long myIntervalMillis;
  private final AtomicLong myLastLogged = new AtomicLong(Long.MIN_VALUE);

  public ThrottledLogger(@NotNull Logger logger, long intervalMillis) {
    myLogger = logger;
    myIntervalMillis = intervalMillis;
  }

  public void warn(@NotNull String message) {
    long now = System.currentTimeMillis();
    long last = myLastLogged.get();
    if ((last == Long.MIN_VALUE || now - last >= myIntervalMillis) && myLastLogged.compareAndSet(last, now)) {
      myLogger.warn(message);
    }
  }
}
