package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSModuleStatusOwner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What a scan of a file finds out about it as a whole: its module status and its pragma flags.
 */
public final class JSFileCachedData {
  private JSModuleStatusOwner.ModuleStatus myModuleStatus = JSModuleStatusOwner.ModuleStatus.NONE;
  /**
   * LinkedHashMap keeps the flags in insertion order. A repeated name overwrites the value but
   * keeps its first position.
   */
  private final Map<String, String> myPragmaFlags = new LinkedHashMap<>();

  /**
   * Raises the module status: ES6 wins over CommonJS, which wins over a possible CommonJS module.
   */
  public void applyModuleStatus(@NotNull JSModuleStatusOwner.ModuleStatus status) {
    // Status only rises; an equal or lower one is ignored. COMMONJS followed by MAYBE_COMMONJS
    // stays COMMONJS.
    if (rank(status) > rank(myModuleStatus)) myModuleStatus = status;
  }

  private static int rank(@NotNull JSModuleStatusOwner.ModuleStatus status) {
    // The switch covers every constant, so a new status must be ranked here before this compiles.
    return switch (status) {
      case NONE -> 0;
      case MAYBE_COMMONJS -> 1;
      case COMMONJS -> 2;
      case ES6 -> 3;
    };
  }

  public @NotNull JSModuleStatusOwner.ModuleStatus getModuleStatus() {
    return myModuleStatus;
  }

  public void addPragmaFlag(@NotNull String name, @NotNull String value) {
    myPragmaFlags.put(name, value);
  }

  public @NotNull Map<String, String> getPragmaFlags() {
    // A read-only view: later flags show through, but callers cannot change it.
    return Collections.unmodifiableMap(myPragmaFlags);
  }
}
