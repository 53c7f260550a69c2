// Stand-in for the host platform: told before and after symbol references are provided for a host element.
package com.intellij.polySymbols.references;

import com.intellij.model.Symbol;
import com.intellij.model.psi.PsiExternalReferenceHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiPolySymbolReferenceProviderListener {
  void beforeProvideReferences(@NotNull PsiExternalReferenceHost referenceHost, @Nullable Symbol targetSymbol);

  void afterProvideReferences(@NotNull PsiExternalReferenceHost referenceHost, @Nullable Symbol targetSymbol);
}
