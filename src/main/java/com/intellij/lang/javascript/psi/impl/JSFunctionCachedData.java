package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a scan of a function body finds: whether it reads `arguments`, whether it yields or awaits,
 * and the types of the returned expressions.
 */
public final class JSFunctionCachedData {
  /**
   * Data for a function where the scan found nothing: no `arguments`, no yield, no await and no
   * return types.
   */
  public static final JSFunctionCachedData EMPTY = new JSFunctionCachedData(false, false, false, List.of());

  private final boolean myReferencesArguments;
  private final boolean myHasYield;
  private final boolean myHasAwait;
  private final List<JSType> myReturnTypes;

  /**
   * The list is stored as given. The builder always passes an unmodifiable copy.
   */
  JSFunctionCachedData(boolean referencesArguments, boolean hasYield, boolean hasAwait, @NotNull List<JSType> returnTypes) {
    myReferencesArguments = referencesArguments;
    myHasYield = hasYield;
    myHasAwait = hasAwait;
    myReturnTypes = returnTypes;
  }

  public boolean isReferencesArguments() {
    return myReferencesArguments;
  }

  public boolean hasYield() {
    return myHasYield;
  }

  public boolean hasAwait() {
    return myHasAwait;
  }

  public @NotNull List<JSType> getReturnTypes() {
    return myReturnTypes;
  }
}
