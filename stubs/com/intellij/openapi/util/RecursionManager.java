// Stand-in for the host platform: per-thread recursion prevention with cacheability stamps.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RecursionManager {
  private static final ThreadLocal<CalculationStack> ourStack = ThreadLocal.withInitial(CalculationStack::new);

  private RecursionManager() {
  }

  public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<? extends T> computation) {
    return RecursionManager.<Object>createGuard(computation.getClass().getName()).doPreventingRecursion(key, memoize, computation);
  }

  public static <Key> @NotNull RecursionGuard<Key> createGuard(@NotNull String id) {
    return new RecursionGuard<>() {
      @Override
      public <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<? extends T> computation) {
        // The memoize flag is not used here, so every call runs its computation anew; the
        // platform's manager can reuse, when memoize is true, results computed inside a guarded
        // call.
        return ourStack.get().compute(new Frame(id, key), computation);
      }

      @Override
      public void prohibitResultCaching(@NotNull Object since) {
        ourStack.get().prohibit(new Frame(id, since));
      }
    };
  }

  public static @NotNull RecursionGuard.StackStamp markStack() {
    CalculationStack stack = ourStack.get();
    int depth = stack.myFrames.size();
    long position = stack.position();
    return () -> stack.noPreventionBelow(position, depth);
  }

  private record Frame(String guardId, Object key) {
    @Override
    public boolean equals(Object o) {
      return o instanceof Frame frame && guardId.equals(frame.guardId) && Objects.equals(key, frame.key);
    }

    @Override
    public int hashCode() {
      return guardId.hashCode() * 31 + Objects.hashCode(key);
    }
  }

  private static final class CalculationStack {
    private final List<Frame> myFrames = new ArrayList<>();
    // stack indexes of the frames at which recursion was prevented, since the stack was last empty
    private final List<Integer> myPreventions = new ArrayList<>();
    private long myDropped;

    <T> T compute(Frame frame, Computable<? extends T> computation) {
      if (!prohibit(frame)) {
        myFrames.add(frame);
        try {
          return computation.compute();
        }
        finally {
          myFrames.remove(myFrames.size() - 1);
          if (myFrames.isEmpty()) {
            myDropped += myPreventions.size();
            myPreventions.clear();
          }
        }
      }
      return null;
    }

    boolean prohibit(Frame frame) {
      int index = myFrames.indexOf(frame);
      if (index < 0) return false;
      myPreventions.add(index);
      return true;
    }

    long position() {
      return myDropped + myPreventions.size();
    }

    boolean noPreventionBelow(long position, int depth) {
      for (int i = (int)Math.max(0, position - myDropped); i < myPreventions.size(); i++) {
        if (myPreventions.get(i) < depth) return false;
      }
      return true;
    }
  }
}
