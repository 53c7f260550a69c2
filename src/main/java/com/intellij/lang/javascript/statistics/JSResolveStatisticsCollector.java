package com.intellij.lang.javascript.statistics;

import java.util.concurrent.atomic.AtomicLongArray;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the resolves of references and the results they gave, by where the results came from.
 */
public final class JSResolveStatisticsCollector {
  public enum ResolveSource {
    /** the scopes around the reference */
    LOCAL,
    /** the members of the qualifier's type */
    QUALIFIED,
    /** the symbol indices */
    SYMBOL,
    /** elements looked at by qualified name */
    PROCESSED_BY_QNAME,
    /** elements looked at by name */
    PROCESSED_BY_NAME
  }

  /**
   * One instance is shared by every caller, so all counts add up in the same two arrays.
   */
  private static final JSResolveStatisticsCollector INSTANCE = new JSResolveStatisticsCollector();

  /**
   * Both arrays hold one slot per ResolveSource, indexed by ordinal. Adding a source grows them.
   */
  private final AtomicLongArray myResolveCounts = new AtomicLongArray(ResolveSource.values().length);
  private final AtomicLongArray myResultCounts = new AtomicLongArray(ResolveSource.values().length);

  public static @NotNull JSResolveStatisticsCollector getInstance() {
    return INSTANCE;
  }

  /**
   * consume(LOCAL, 3) adds 1 resolve and 3 results to the LOCAL slot. The two adds are separate
   * atomic steps, not one.
   */
  public void consume(@NotNull ResolveSource source, int resultCount) {
    myResolveCounts.incrementAndGet(source.ordinal());
    myResultCounts.addAndGet(source.ordinal(), resultCount);
  }
}
