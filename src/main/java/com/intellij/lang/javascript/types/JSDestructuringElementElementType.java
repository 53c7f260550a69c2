/*
 * Ties destructuring element nodes to JSDestructuringElementImpl, using DESTRUCTURING_ELEMENT by
 * default while subclasses may pass their own debug name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringElementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDestructuringElementElementType<PsiT extends JSDestructuringElement> extends JSElementType<PsiT> {

  public JSDestructuringElementElementType() {
    this("DESTRUCTURING_ELEMENT");
  }

  /**
   * Subclasses that keep this construct still get a JSDestructuringElementImpl for their nodes.
   */
  protected JSDestructuringElementElementType(String debugName) {
    super(debugName);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // The impl's type argument is inferred at this call; a new wrapper is returned each time,
    // never null.
    return new JSDestructuringElementImpl<>(node);
  }
}
