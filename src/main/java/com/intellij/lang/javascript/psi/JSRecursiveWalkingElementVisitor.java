package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the subtree of an element: the visit of each element goes on to its children one after
 * another, first child first.
 */
public class JSRecursiveWalkingElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Visits children in order through the sibling chain, first child first. A visit that does not
    // call super stops descent there.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      child.accept(this);
    }
  }
}
