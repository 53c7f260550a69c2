// Stand-in for the host platform: runs symbol queries for a place in the code.
package com.intellij.polySymbols.query;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface PolySymbolQueryExecutor {
  /** The element the queries are made for, if any. */
  @Nullable PsiElement getLocation();
}
