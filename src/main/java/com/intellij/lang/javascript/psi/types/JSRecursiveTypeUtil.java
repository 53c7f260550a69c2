/*
 * Limits how deeply a comparison of one pair of types may nest within itself. It keeps a
 * per-context count for each pair and answers true once the limit is reached.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ProcessingContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stops comparisons of recursive types: a pair of generic declarations met again too deep is assumed to fit.
 */
public final class JSRecursiveTypeUtil {
  /**
   * Stored in the context so that nested calls sharing that context see and update the same
   * counts.
   */
  private static final Key<Map<Pair<JSType, JSType>, Integer>> DEPTHS = Key.create("js.recursive.type.depths");
  private static final int MAX_DEPTH = 3;

  private JSRecursiveTypeUtil() {
  }

  public static boolean computeGenericRecursiveTypes(@NotNull JSType lId,
                                                     @Nullable JSType rId,
                                                     @NotNull JSType elementType,
                                                     @NotNull ProcessingContext context,
                                                     @NotNull BiPredicate<? super JSType, ? super ProcessingContext> computation) {
    Map<Pair<JSType, JSType>, Integer> depths = context.get(DEPTHS);
    if (depths == null) {
      depths = new HashMap<>();
      context.put(DEPTHS, depths);
    }
    Pair<JSType, JSType> key = Pair.create(lId, rId);
    int depth = depths.getOrDefault(key, 0);
    // With a limit of 3, nested calls for one pair run at depths 0, 1 and 2; a fourth gets true
    // without running the predicate.
    if (depth >= MAX_DEPTH) return true;
    depths.put(key, depth + 1);
    try {
      return computation.test(elementType, context);
    }
    finally {
      // Restored in finally so a throwing predicate leaves no stale count, and depth 0 removes the
      // entry so a later, separate comparison starts from zero.
      if (depth == 0) depths.remove(key);
      else depths.put(key, depth);
    }
  }
}
