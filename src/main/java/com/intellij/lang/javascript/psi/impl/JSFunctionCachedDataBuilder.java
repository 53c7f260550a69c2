/*
 * Gathers the flags and return types found during one body walk, then build turns them into a
 * JSFunctionCachedData.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the data of a function while its body is scanned.
 */
public final class JSFunctionCachedDataBuilder {
  /**
   * Flags only ever go from false to true and nothing resets them, so a builder serves a single
   * scan.
   */
  private boolean myReferencesArguments;
  private boolean myHasYield;
  private boolean myHasAwait;
  private final List<JSType> myReturnTypes = new ArrayList<>();

  public void setReferencesArguments() {
    myReferencesArguments = true;
  }

  public void setHasYield() {
    myHasYield = true;
  }

  public void setHasAwait() {
    myHasAwait = true;
  }

  public void addReturnType(@NotNull JSType type) {
    myReturnTypes.add(type);
  }

  public @NotNull JSFunctionCachedData build() {
    // List.copyOf makes an unmodifiable copy, so types added after this call do not reach data
    // already built.
    return new JSFunctionCachedData(myReferencesArguments, myHasYield, myHasAwait, List.copyOf(myReturnTypes));
  }
}
