/*
 * A named element that can be navigated to; findNameIdentifier gives the name's AST node, or null.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;

public interface JSNamedElement extends JSElement, PsiNamedElement, PsiNameIdentifierOwner, NavigationItem {
  /**
   * A shared zero-length array, so returning no elements needs no allocation.
   */
  JSNamedElement[] EMPTY_ARRAY = new JSNamedElement[0];

  @Nullable ASTNode findNameIdentifier();
}
