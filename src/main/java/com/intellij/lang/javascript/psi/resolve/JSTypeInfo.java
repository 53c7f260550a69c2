package com.intellij.lang.javascript.psi.resolve;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What is known about the place a name is looked up from: the namespaces it may be a member of, and whether it is a
 * global name.
 */
public final class JSTypeInfo {
  /**
   * Both checks below return false for UNKNOWN, e.g. for a place that is not a reference.
   */
  public enum GlobalStatusHint {
    /** an unqualified name, or a member of the global object */
    GLOBAL,
    /** a member of some other object */
    NON_GLOBAL,
    UNKNOWN
  }

  public final @NotNull List<JSContextLevel> myContextLevels;
  private final @NotNull GlobalStatusHint myGlobalStatus;

  public JSTypeInfo(@NotNull List<JSContextLevel> contextLevels, @NotNull GlobalStatusHint globalStatus) {
    // Kept as an unmodifiable copy, so later changes to the caller's list do not reach it.
    myContextLevels = List.copyOf(contextLevels);
    myGlobalStatus = globalStatus;
  }

  public boolean isGlobalContext() {
    return myGlobalStatus == GlobalStatusHint.GLOBAL;
  }

  public boolean isNonGlobalContext() {
    return myGlobalStatus == GlobalStatusHint.NON_GLOBAL;
  }
}
