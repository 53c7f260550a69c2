// Stand-in for the host platform: told before and after each symbol query runs.
package com.intellij.polySymbols.query;

import org.jetbrains.annotations.NotNull;

public interface PolySymbolQueryExecutorListener {
  void beforeQuery(@NotNull PolySymbolQueryParams queryParams);

  void afterQuery(@NotNull PolySymbolQueryParams queryParams);
}
