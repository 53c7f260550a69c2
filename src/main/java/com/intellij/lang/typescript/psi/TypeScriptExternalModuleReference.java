/*
 * A JavaScript element that refers to an external module and exposes that reference's text, its
 * AST node and every element it resolves to.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptExternalModuleReference extends JSElement {
  @Nullable String getReferenceText();

  @Nullable ASTNode findReferenceNode();

  @NotNull Collection<PsiElement> multiResolve();
}
