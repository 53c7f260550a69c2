/*
 * Gives the rest element of an array pattern two views of its target: a declared variable for
 * `...name`, or a nested pattern for `...[a, b]`. Each getter scans the direct children in order
 * and returns the first match. It returns null when its kind is absent.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rest element `...name` or `...[pattern]` at the end of an array pattern.
 */
public final class JSDestructuringArrayRestElementImpl extends JSStubElementImpl<JSStubElement<JSDestructuringArrayRestElement>>
  implements JSDestructuringArrayRestElement {
  public JSDestructuringArrayRestElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSVariable getVariable() {
    // Only direct children are checked, so variables inside a nested pattern are not returned
    // here.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable variable) return variable;
    }
    return null;
  }

  @Override
  public @Nullable JSDestructuringElement getPattern() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDestructuringElement pattern) return pattern;
    }
    return null;
  }
}
