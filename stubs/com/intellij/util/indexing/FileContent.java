// Stand-in for the host platform: a file handed to an indexer, with its PSI.
package com.intellij.util.indexing;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends IndexedFile {
  @NotNull PsiFile getPsiFile();
}
