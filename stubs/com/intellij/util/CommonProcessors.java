// Stand-in for the host platform: processors that collect or find values.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() {
      this(new ArrayList<>());
    }

    public CollectProcessor(@NotNull Collection<T> collection) {
      myCollection = collection;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public @NotNull Collection<T> getResults() {
      return myCollection;
    }
  }

  /** Stops at the first accepted value. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    @Override
    public boolean process(T t) {
      if (!myFound && accept(t)) {
        myValue = t;
        myFound = true;
      }
      return !myFound;
    }

    protected abstract boolean accept(T t);

    public boolean isFound() {
      // An accepted null counts as found, unlike the platform's null test.
      return myFound;
    }

    public @Nullable T getFoundValue() {
      return myValue;
    }
  }
}
