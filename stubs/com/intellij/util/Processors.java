// Stand-in for the host platform: ready-made processors.
package com.intellij.util;

import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public final class Processors {
  private Processors() {
  }

  /** Adds every value to the collection, checking for cancellation before each. */
  public static <T> @NotNull Processor<T> cancelableCollectProcessor(@NotNull Collection<? super T> collection) {
    return t -> {
      ProgressManager.checkCanceled();
      collection.add(t);
      return true;
    };
  }
}
