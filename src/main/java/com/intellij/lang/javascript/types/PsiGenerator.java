/*
 * Contract for element types that build a PSI element of type T from an AST node, where the result
 * may be null.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiGenerator<T extends PsiElement> {
  @Nullable
  T construct(@NotNull ASTNode node);
}
