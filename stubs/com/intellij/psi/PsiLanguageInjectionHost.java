// Stand-in for the host platform: an element whose text may hold code of another language. This host makes no
// injections, so a host never carries injected files.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PsiLanguageInjectionHost extends PsiElement {
  default boolean isValidHost() {
    return true;
  }

  PsiLanguageInjectionHost updateText(@NotNull String text);

  /** One piece of an injected file, taken from a range of a host. */
  interface Shred {
    PsiLanguageInjectionHost getHost();

    @NotNull TextRange getRangeInsideHost();
  }

  @FunctionalInterface
  interface InjectedPsiVisitor {
    void visit(@NotNull PsiFile injectedPsi, @NotNull List<? extends Shred> places);
  }
}
