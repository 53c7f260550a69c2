package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Visits an element and then, through {@link #visitElement}, all of its children.
 */
public class JSRecursiveElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    // A subclass that overrides visitElement without calling super stops the descent below that
    // element.
    element.acceptChildren(this);
  }
}
