package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type name resolved through an import: the qualified name it stands for and the import that brought it in.
 */
public final class JSImportedElementResolveResult {
  public final @NotNull String qualifiedName;
  /**
   * This field may be null, while qualifiedName never is. Both are final and cannot change after
   * construction.
   */
  public final @Nullable PsiElement importUsed;

  public JSImportedElementResolveResult(@NotNull String qualifiedName, @Nullable PsiElement importUsed) {
    this.qualifiedName = qualifiedName;
    this.importUsed = importUsed;
  }
}
