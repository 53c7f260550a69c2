// Stand-in for the host platform: a PSI element that delegates to a syntax tree node it wraps.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.impl.source.tree.TreePsiElement;

public abstract class ASTDelegatePsiElement extends UserDataHolderBase implements TreePsiElement {
  @Override
  public abstract ASTNode getNode();

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
  }
}
