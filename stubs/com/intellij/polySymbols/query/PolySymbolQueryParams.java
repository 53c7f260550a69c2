// Stand-in for the host platform: the parameters of one symbol query.
package com.intellij.polySymbols.query;

import org.jetbrains.annotations.NotNull;

public interface PolySymbolQueryParams {
  @NotNull PolySymbolQueryExecutor getQueryExecutor();
}
