// Stand-in for the host platform: what fills the stub indexes. This host builds no stub trees, so where element types
// would index their stubs, an indexer registered as "com.intellij.stubIndexer" is handed each element of the PSI of
// every file its input filter accepts.
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

public interface StubIndexer {
  ExtensionPointName<StubIndexer> EP_NAME = ExtensionPointName.create("com.intellij.stubIndexer");

  @NotNull FileBasedIndex.InputFilter getInputFilter();

  void indexElement(@NotNull PsiElement element, @NotNull IndexSink sink);
}
