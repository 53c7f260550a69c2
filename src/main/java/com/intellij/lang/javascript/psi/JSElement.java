package com.intellij.lang.javascript.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

/**
 * A PSI element of a JavaScript-family file.
 */
public interface JSElement extends PsiElement, NavigationItem {
  /**
   * Shared empty array; return it instead of allocating a new one.
   */
  JSElement[] EMPTY_ARRAY = new JSElement[0];
}
