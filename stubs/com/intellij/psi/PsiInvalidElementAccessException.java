// Stand-in for the host platform: thrown when PSI that is no longer (or not yet) in a file is used.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(@Nullable PsiElement element) {
    this(element, "Element is not valid");
  }

  public PsiInvalidElementAccessException(@Nullable PsiElement element, @NotNull String message) {
    super(message + (element == null ? "" : ": " + element));
  }
}
