// Stand-in for the host platform: lets a computation load the syntax tree of a file (the stand-in never
// forbids loading trees, so the computation simply runs).
package com.intellij.util;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class AstLoadingFilter {
  private AstLoadingFilter() {
  }

  public static <T, E extends Throwable> T forceAllowTreeLoading(@NotNull PsiFile file, @NotNull ThrowableComputable<? extends T, E> computable) throws E {
    return computable.compute();
  }
}
