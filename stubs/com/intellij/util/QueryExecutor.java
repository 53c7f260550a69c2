// Stand-in for the host platform: one source of results for a search with the given parameters.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface QueryExecutor<Result, Param> {
  /** Feeds the results to the consumer; gives false if the consumer stopped the search. */
  boolean execute(@NotNull Param queryParameters, @NotNull Processor<? super Result> consumer);
}
