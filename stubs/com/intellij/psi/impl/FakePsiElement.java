// Stand-in for the host platform: a PSI element that stands for something found elsewhere, living under a parent.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class FakePsiElement extends PsiElementBase {
  @Override
  public @NotNull Language getLanguage() {
    PsiElement parent = getParent();
    return parent == null ? Language.ANY : parent.getLanguage();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }
}
