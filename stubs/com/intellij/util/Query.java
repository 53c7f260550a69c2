// Stand-in for the host platform: a lazily run search that feeds its results to a processor.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;

public interface Query<Result> {
  /** Feeds each result to the consumer until it gives false; gives false then. */
  boolean forEach(@NotNull Processor<? super Result> consumer);

  default @NotNull Collection<Result> findAll() {
    Collection<Result> result = new ArrayList<>();
    forEach(t -> {
      result.add(t);
      return true;
    });
    return result;
  }

  default @Nullable Result findFirst() {
    Object[] found = new Object[1];
    forEach(t -> {
      found[0] = t;
      return false;
    });
    @SuppressWarnings("unchecked") Result result = (Result)found[0];
    return result;
  }
}
