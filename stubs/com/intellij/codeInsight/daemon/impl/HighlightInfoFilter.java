// Stand-in for the host platform: decides whether a highlight is shown in a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HighlightInfoFilter {
  boolean accept(@NotNull HighlightInfo highlightInfo, @Nullable PsiFile psiFile);
}
