package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shared by unions and intersections. getTypes returns their members as a list.
 */
public interface JSUnionOrIntersectionType extends JSType {
  /**
   * The optimizations already applied to a composite, so they are not run again.
   */
  enum OptimizedKind {
    /** Duplicates and subsumed members removed without resolving named types. */
    OPTIMIZED_NO_RESOLVE,
    /** The same with named types resolved. */
    OPTIMIZED_RESOLVE
  }

  @NotNull List<JSType> getTypes();
}
