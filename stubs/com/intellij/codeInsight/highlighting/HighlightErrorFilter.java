// Stand-in for the host platform: decides whether a syntax error element is highlighted.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiErrorElement;
import org.jetbrains.annotations.NotNull;

public abstract class HighlightErrorFilter {
  public abstract boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element);
}
