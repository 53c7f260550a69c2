package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element whose type can be written next to it, such as a typed variable or parameter.
 */
public interface JSTypeDeclarationOwner extends JSTypeOwner {
  /**
   * The element the type is written in, or null when none is written.
   */
  @Nullable PsiElement getTypeElement();
}
