// Stand-in for the host platform: a strip-trailing-spaces filter that reads the PSI of the document to keep the
// trailing spaces of some lines. Its factory makes it for the documents whose file is in a language it applies to.
package com.intellij.openapi.editor.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.StripTrailingSpacesFilter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.BitSet;

public abstract class PsiBasedStripTrailingSpacesFilter implements StripTrailingSpacesFilter {
  private final Document myDocument;
  private final BitSet myDisabledLines = new BitSet();

  protected PsiBasedStripTrailingSpacesFilter(@NotNull Document document) {
    myDocument = document;
  }

  /** Looks at the file and disables the ranges whose trailing spaces stay. */
  protected abstract void process(@NotNull PsiFile psiFile);

  /**
   * Keeps the trailing spaces of every line whose end lies inside the range. With virtualSpaceOnly only the spaces
   * past the line end (in the editor's virtual space) are kept; this host has none, so the lines stay strippable.
   */
  protected void disableRange(@NotNull TextRange range, boolean virtualSpaceOnly) {
    if (virtualSpaceOnly || range.isEmpty()) return;
    int first = myDocument.getLineNumber(range.getStartOffset());
    int last = myDocument.getLineNumber(range.getEndOffset());
    for (int line = first; line <= last; line++) {
      int end = myDocument.getLineEndOffset(line);
      if (end > range.getStartOffset() && end < range.getEndOffset()) myDisabledLines.set(line);
    }
  }

  @Override
  public boolean isStripSpacesAllowedForLine(int line) {
    return !myDisabledLines.get(line);
  }

  public abstract static class Factory {
    /** The filter for the document's file, or null when the file is not in a language the factory applies to. */
    public final @Nullable StripTrailingSpacesFilter createFilter(@NotNull Project project, @NotNull Document document) {
      PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
      manager.commitDocument(document);
      PsiFile psiFile = manager.getPsiFile(document);
      if (psiFile == null || !isApplicableTo(psiFile.getLanguage())) return null;
      PsiBasedStripTrailingSpacesFilter filter = createFilter(document);
      filter.process(psiFile);
      return filter;
    }

    protected abstract @NotNull PsiBasedStripTrailingSpacesFilter createFilter(@NotNull Document document);

    protected abstract boolean isApplicableTo(@NotNull Language language);
  }
}
