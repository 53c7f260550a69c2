package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A processor that also takes elements which match the name but do not fit, each with the reason, so that a
 * failed resolve can point at them.
 */
public interface JSCandidateResultProcessor {
  /**
   * Called for each candidate. The reason may be null.
   */
  void executeCandidateResult(@NotNull PsiElement element, @Nullable JSResolveResult.ProblemKind problemKind);
}
