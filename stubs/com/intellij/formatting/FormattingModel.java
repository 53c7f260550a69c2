// Stand-in for the host platform: what a formatting model builder hands the formatter: the file and its root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * The platform interface also declares the document model and whitespace replacement methods,
 * which this stub leaves out.
 */
public interface FormattingModel {
  @NotNull Block getRootBlock();

  @NotNull PsiFile getFile();
}
